/*
 * Runs the full-screen game screen. onCreate puts a Surface drawing view under a bottom-centred
 * banner in one RelativeLayout, holds a full wake lock so the screen stays on, locks portrait and
 * records on the view whether the display's current rotation is 0 or 180. Back presses, pause and
 * resume are passed on to the view. The wake lock is released on pause and destroy and taken again
 * on resume.
 */
package com.ralvalin.brilliant.highway.car.racing;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ActivityHighwaySpeed extends AppCompatActivity {

    /**
     * Full wake lock created in onCreate; onPause, onResume and onDestroy all expect it to be
     * non-null.
     */
    PowerManager.WakeLock WL;
    Surface view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView below, so this step must
        // stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        view = new Surface(this, this);
        relativeLayout.addView(view);
        // The banner is added after the surface, so it draws on top of the game along the bottom
        // edge.
        showBanner(relativeLayout);
        setContentView(relativeLayout);
        PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
        WL = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Graphics");
        // Not counted, so the acquire here and the one in onResume are undone by one release.
        WL.setReferenceCounted(false);
        WL.acquire();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Display display = ((WindowManager) getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is read straight after portrait is requested. 0 or 180 sets default_lanscape
        // true, 90 or 270 sets it false, and any other value leaves it unchanged.
        int rotation = display.getRotation();
        if (rotation == android.view.Surface.ROTATION_0) {
            view.default_lanscape = true; // auto detect default landscape mode
        }
        if (rotation == android.view.Surface.ROTATION_180){
            view.default_lanscape = true; // auto detect default landscape mode
        }
        if (rotation == android.view.Surface.ROTATION_90){
            view.default_lanscape = false; // auto detect default landscape mode
        }
        if (rotation == android.view.Surface.ROTATION_270){
            view.default_lanscape = false; // auto detect default landscape mode
        }


    }


    public void showBanner(RelativeLayout mainLayout ){

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // Inflate layout for banner view
        View bannerView = mLayoutInflater.inflate(R.layout.banner_view, null);
        // Set the view to bottom
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflating with a null parent drops any layout params on the banner layout's root, so its
        // size and bottom-centre placement are set here instead.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        bannerView.setLayoutParams(params);
        // Add banner view to your main view
        mainLayout.addView(bannerView);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result of super is thrown away and false is always returned, so the key is reported
        // as unhandled; only back reaches the view.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            view.back();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.pause();
        // Releasing here lets the screen turn off while paused; onResume acquires it again.
        WL.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.resume();
        WL.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WL.release();
    }
}

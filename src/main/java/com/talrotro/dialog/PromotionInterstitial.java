/*
 * Shows a full-screen promotion dialog for one app, built from an AddContainer passed in through
 * the fragment arguments. newInstance stores the container as a Serializable argument, onCreate
 * reads it back, and onCreateView fills the icon, the title and one flipper page per screenshot
 * before starting an auto-advance loop. The keepRunning flag is the state shared between that loop
 * and everything else: the arrow buttons, onPause and onDestroy clear it, and the next scheduled
 * tick then stops rescheduling. The install button opens the store listing for the stored package,
 * and the close button dismisses the dialog.
 */
package com.talrotro.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrotro.R;
import com.talrotro.helper.AddContainer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromotionInterstitial extends DialogFragment {

    private ImageView imgIcon;
    private TextView txtTitle;
    private Button btnInstall;
    private ImageView btnLeft;
    private ImageView btnRight;
    private ViewFlipper viewFlipper;
    private String appPackageName;
    private ImageView btnCancel;
    /**
     * Set true only in onCreateView when a container is present; while it is true, each timer tick
     * advances the flipper and schedules the next tick.
     */
    private Boolean keepRunning=false;
    private AddContainer addContainer;


    /**
     * Use this instead of the constructor so the container survives fragment recreation, because
     * the framework keeps the arguments and onCreate reads them again.
     */
    public static PromotionInterstitial newInstance(AddContainer addContainer) {
        Bundle args = new Bundle();
        args.putSerializable("addContainer",addContainer);
        PromotionInterstitial fragment = new PromotionInterstitial();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance. In that case
        // addContainer stays null, and onCreateView skips all content and the timer.
        if (getArguments() != null) {
           addContainer= (AddContainer) getArguments().getSerializable("addContainer");
        }
    }

    /**
     * The dialog window exists by onStart. Here it is made to fill the screen, given a transparent
     * background so only the inflated layout draws, and set fullscreen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout params on the root in the XML are not applied
        // here; onStart sizes the window instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.promotion_interstitial, null);
        imgIcon = (ImageView) view.findViewById(R.id.img_icon);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        btnInstall = (Button) view.findViewById(R.id.btn_install);
        btnLeft = (ImageView) view.findViewById(R.id.btn_left);
        btnRight = (ImageView) view.findViewById(R.id.btn_right);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        btnCancel = (ImageView) view.findViewById(R.id.btn_cross);
        if(addContainer!=null){

            // Kept in a field because the install listener reads it later. Without a container it
            // stays null, and the install button then does nothing.
            appPackageName = addContainer.getAddBasicInfo().getAppPackage();

            String icon =addContainer.getAddBasicInfo().getAppIcon();
            String title =addContainer.getAddBasicInfo().getAppTitle();

            ArrayList<String> screenShots = addContainer.getAddInterstitial().getScreenshots();
            // A null or empty icon leaves the image view unloaded. Otherwise the placeholder shows
            // while the image loads, and the same drawable replaces it on failure.
            if (icon != null && icon.length() > 0) {
                Picasso.with(getContext())
                        .load(icon)
                        .fit().placeholder(R.drawable.icon_bg).error(R.drawable.icon_bg)
                        .into(imgIcon);
            }
            if (title != null ) {
                txtTitle.setText(title);
            }

            if (screenShots != null) {
                // Adds one page per list entry, in list order. AddInterstitial.getScreenshots
                // always returns three entries, so a container built from it gives three pages.
                for (int i = 0; i < screenShots.size(); i++) {
                    final View viewChild = LayoutInflater.from(getContext()).inflate(R.layout.listitem_viewfilpper, null);
                    final ImageView imgScreenShot = (ImageView) viewChild.findViewById(R.id.img_screenshot);

                    Picasso.with(getContext())
                            .load(screenShots.get(i))
                            .fit().placeholder(R.drawable.flipperitem_bg)
                            .error(R.drawable.icon_bg)
                            .into(imgScreenShot);

                    viewFlipper.addView(viewChild);
                }
            }

            // Starts after all pages exist. With three pages, page 1 shows at first, page 2 after
            // 3 s, page 3 after 6 s, and the flipper wraps back to page 1 after 9 s.
            keepRunning=true;
            timer();
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any manual step stops auto-advance for the rest of this view's life, because the
                // next pending tick sees false and does not reschedule.
                keepRunning=false;
                viewFlipper.showPrevious();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepRunning=false;
                viewFlipper.showNext();
            }
        });

        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(appPackageName!=null){
                try {
                    // The market scheme opens an installed store app. When no activity handles it,
                    // the web listing for the same id opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
    /**
     * Schedules one tick 3000 ms ahead on a Handler for the calling thread, which is the main
     * thread here because onCreateView calls it. Each tick that finds keepRunning true and a
     * flipper present advances one page and calls timer again, which forms a chain. Clearing the
     * flag ends the chain at the next tick.
     */
    private void timer(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(keepRunning && viewFlipper!=null){
                    viewFlipper.showNext();
                    timer();
                }
            }
        },3000);
    }


    @Override
    public void onPause() {
        // Auto-advance does not resume when the dialog returns from pause, since only onCreateView
        // sets the flag again.
        keepRunning=false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        keepRunning=false;
        super.onDestroy();
    }
}

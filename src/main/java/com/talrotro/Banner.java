/*
 * Shows a banner slot that starts with a Google AdMob banner and switches to a self-hosted
 * promotion once promotion data arrives with its banner marked active. init inflates the layout,
 * starts the AdMob request, then asks PromotionAddRefresh for promotion data. That callback stores
 * the container in addContainer, which the click handlers and the two timed cycles read later. The
 * promotion view rotates three title texts and flashes its background, each cycle reposting itself
 * on the shared handler until the view is detached. Tapping the button or the whole promotion
 * opens the promoted app's store page.
 */
package com.talrotro;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talrotro.helper.AddContainer;
import com.talrotro.listener.OnAddInfoListener;
import com.squareup.picasso.Picasso;

public class Banner extends RelativeLayout {

    /**
     * AdMob view built in code and added to the LinearLayout container; it stays GONE until an ad
     * has loaded.
     */
    private AdView adView;
    /**
     * Holds the promotion icon, title and install button; hidden until active promotion data
     * arrives.
     */
    private RelativeLayout layoutProBanner;
    /**
     * Promotion data from the last refresh callback; null until that callback runs, which is why
     * the click handlers check it.
     */
    private AddContainer addContainer;
    private Button btnInstall;
    private TextView textTitle;
    private ImageView imgIcon;
    LayoutInflater mInflater;
    private Context mContext;
    /**
     * Index 0..2 of the next title text that AnimateText shows.
     */
    int indexer = 0;
    /**
     * Step 0..10 of the background flash sequence in BackgroundAimator.
     */
    int timerIndexer = 0;
    /**
     * Delay in ms before the next background step; each step sets the delay that follows it, and
     * the first post uses this initial 3000.
     */
    int timeValue = 3000;
    /**
     * Runs the title and background cycles on the UI thread's Looper, so it must be created there.
     */
    private final Handler handler = new Handler();

    /**
     * Each constructor stores the context and inflater before calling init, because init needs
     * both.
     */
    public Banner(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Banner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        // In a layout editor preview nothing is inflated or requested, so the view renders empty.
        if (!isInEditMode()) {
            try {
                mInflater.inflate(R.layout.promotion_banner, this, true);

                layoutProBanner = (RelativeLayout) findViewById(R.id.promotion_add);
                // The AdMob banner is requested first so the slot can show an ad while promotion
                // data is still loading.
                loadGoogleBanner();

                PromotionAddRefresh promotionAddRefresh = new PromotionAddRefresh();
                // The callback assigns addContainer before loadPromotionBanner runs, because that
                // method and the click handlers read the field.
                promotionAddRefresh.RefreshBanner(mContext, new OnAddInfoListener() {

                    @Override
                    public void OnReceive(Context context, AddContainer ac) {

                        addContainer = ac;

                        if (ac.getAddBanner().getActive()) {
                            loadPromotionBanner();
                        }
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the title and background cycles, which would otherwise repost themselves for ever once
     * the banner's screen is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    private void loadGoogleBanner() {
        // The promotion stays hidden unless loadPromotionBanner later shows it.
        layoutProBanner.setVisibility(View.GONE);
        // This local LinearLayout shadows the addContainer field; it is only the parent that
        // receives the AdView.
        LinearLayout addContainer = (LinearLayout) findViewById(R.id.addContainer);

        adView = new AdView(getContext());
        // Reads the static ID set by PromotionAdd.INITIALIZE, so that call has to run before any
        // Banner is built.
        adView.setAdUnitId(PromotionAdd.bannerAddID);
        // Kept GONE so the slot takes no space until onAdLoaded makes it visible.
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.BANNER);
        addContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    private void loadPromotionBanner() {

        // Hides the AdMob view so only the promotion is shown in the slot.
        adView.setVisibility(View.GONE);
        layoutProBanner.setVisibility(View.VISIBLE);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        textTitle = (TextView) findViewById(R.id.txt_title);
        btnInstall = (Button) findViewById(R.id.btn_install);

        Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        btnInstall.setAnimation(myAnim);

        String imagePath = addContainer.getAddBasicInfo().getAppIcon();
        // Picasso loads the icon asynchronously, scales it to 256x256 and shows the placeholder
        // drawable until the image arrives.
        Picasso.with(mContext).load(imagePath).resize(256, 256).placeholder(R.drawable.icon_bg).into(imgIcon);
        // Shows the first text at once; AnimateText's first tick also shows text1, so text1 stays
        // for about 4000 ms before text2 appears.
        textTitle.setText(addContainer.getAddBanner().getText1());
        // Both cycles start here and keep running until onDetachedFromWindow clears the handler.
        AnimateText();
        BackgroundAimator();

        // HANDLE BUTTON CLICK TO OPEN GOOGLE PLAY APP
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks again that a promotion is present and active before leaving the app.
                if (addContainer != null && addContainer.getAddBanner().getActive()) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + addContainer.getAddBasicInfo().getAppPackage())));
                    } catch (ActivityNotFoundException e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + addContainer.getAddBasicInfo().getAppPackage())));
                    }
                }
            }
        });

        // HANDLE WHOLE BANNER CLICK TO OPEN GOOGLE PLAY APP
        layoutProBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same store-opening logic as the install button, so a tap anywhere on the
                // promotion behaves alike.
                if (addContainer != null && addContainer.getAddBanner().getActive()) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + addContainer.getAddBasicInfo().getAppPackage())));
                    } catch (ActivityNotFoundException e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + addContainer.getAddBasicInfo().getAppPackage())));
                    }
                }
            }
        });
    }

    /**
     * Every 2000 ms shows the title at indexer, then advances it and reposts itself; for example
     * indexer 2 shows text3, becomes 3, and 3 % 3 wraps back to 0.
     */
    private void AnimateText() {
        try {
            handler.postDelayed(new Runnable() {
                public void run() {
                    switch (indexer) {
                        case 0:
                            textTitle.setText(addContainer.getAddBanner().getText1());
                            break;
                        case 1:
                            textTitle.setText(addContainer.getAddBanner().getText2());
                            break;
                        case 2:
                            textTitle.setText(addContainer.getAddBanner().getText3());
                            break;
                    }
                    indexer++;
                    indexer %= 3;
                    AnimateText();
                }
            }, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Each tick paints its step's colour, stores the next delay in timeValue, advances
     * timerIndexer modulo 11 and reposts itself with that delay. Step 0 is white and waits 3000
     * ms; steps 1 to 10 alternate black and white at 100 ms each. One full cycle is therefore 3000
     * + 10 × 100 = 4000 ms: a steady white phase, then five quick black flashes.
     */
    private void BackgroundAimator() {
        try {

            handler.postDelayed(new Runnable() {
                public void run() {
                    switch (timerIndexer) {
                        case 0:
                            // Step 0 restores the long pause; without it the delay would stay at
                            // 100 ms after step 10.
                            timeValue = 3000;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;
                        case 1:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#000000"));
                            break;
                        case 2:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;
                        case 3:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#000000"));
                            break;
                        case 4:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;
                        case 5:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#000000"));
                            break;
                        case 6:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;
                        case 7:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#000000"));
                            break;
                        case 8:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;
                        case 9:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#000000"));
                            break;
                        case 10:
                            timeValue = 100;
                            layoutProBanner.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;

                    }
                    timerIndexer++;
                    timerIndexer %= 11;
                    BackgroundAimator();
                }
            }, timeValue);

        } catch (Exception e) {
        }
    }
}

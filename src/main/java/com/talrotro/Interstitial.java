/*
 * Wraps one AdMob interstitial and an optional promotion dialog for a single screen. The
 * constructor starts loading the AdMob ad and requests promotion data whose callback fills
 * addContainer. displayInterstitial then prefers the promotion dialog when that data is active,
 * and otherwise shows the AdMob ad if it has loaded.
 */
package com.talrotro;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrotro.dialog.PromotionInterstitial;
import com.talrotro.helper.AddContainer;
import com.talrotro.listener.OnAddInfoListener;

public class Interstitial {

    private final Context mActivity;
    private InterstitialAd interstitial;
    private AddContainer addContainer;

    public Interstitial(Context activity) {

        mActivity = activity;
        interstitial = new InterstitialAd(mActivity);

        // Reads the static ID set by PromotionAdd.INITIALIZE, so that call has to come first.
        interstitial.setAdUnitId(PromotionAdd.interstitialAddID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads a fresh ad after each close so the next displayInterstitial call finds one
                // ready.
                requestNewGoogleInterstitial();
            }
        });


        PromotionAddRefresh promotionAddRefresh = new PromotionAddRefresh();
        promotionAddRefresh.RefreshInterstitial(activity, new OnAddInfoListener() {

            @Override
            public void OnReceive(Context context, AddContainer ac) {
                addContainer = ac;
            }
        });
    }

    private void requestNewGoogleInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial(FragmentManager supportFragmentManager) {
        // addContainer is null until the refresh callback has run; if neither the promotion nor
        // the AdMob ad is ready, nothing is shown.
        if (this.addContainer != null && this.addContainer.getAddInterstitial().getActive()) {
            FragmentTransaction ft = supportFragmentManager.beginTransaction();

            DialogFragment newFragment = PromotionInterstitial.newInstance(this.addContainer);

            newFragment.show(ft, "dialog");
        } else {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }
}

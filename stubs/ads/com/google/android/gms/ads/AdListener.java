/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here: only the members this app
 * calls. See AdView and InterstitialAd for how the stand-in behaves.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

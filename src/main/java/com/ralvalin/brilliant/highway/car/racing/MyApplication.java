/*
 * At process start, sets up the promotion library with a number and two ad ids read from string
 * resources, then creates one Interstitial kept for the app's lifetime; displayInterstitial passes
 * a fragment manager to it.
 */
package com.ralvalin.brilliant.highway.car.racing;

import android.app.Application;
import android.support.v4.app.FragmentManager;

import com.talrotro.Interstitial;
import com.talrotro.PromotionAdd;

public class MyApplication extends Application {


    private Interstitial interstitial;

    @Override
    public void onCreate() {
        super.onCreate();


         PromotionAdd.INITIALIZE(25,getString(R.string.inter_id),getString(R.string.banner_id));

        interstitial = new Interstitial(this);

    }

    public void displayInterstitial(FragmentManager fm) {

        interstitial.displayInterstitial(fm);
    }

}

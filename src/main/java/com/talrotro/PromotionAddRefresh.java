/*
 * Fetches promotion data in two stages and hands the result to the caller's listener.
 * RefreshBanner and RefreshInterstitial each first check connectivity, then run
 * AddInfoReceiverTask for the app's basic info. Only if that info is active and the network is
 * still up do they run the banner or interstitial task with the container from the first stage. A
 * failed check reports a fresh empty AddContainer instead, so the caller also hears back when
 * there is no network or the app is inactive.
 */
package com.talrotro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrotro.helper.AddContainer;
import com.talrotro.listener.OnAddInfoListener;
import com.talrotro.task.AddBannerReceiverTask;
import com.talrotro.task.AddInfoReceiverTask;
import com.talrotro.task.AddInterstitialReceiverTask;

public class PromotionAddRefresh {

    /**
     * Container from the info stage, passed on to the second-stage task; null before the first
     * info result.
     */
    private AddContainer addContainer;


    public void RefreshBanner(final Context context, final OnAddInfoListener onAddInfoListener) {

        // With no connection the listener is called right away, on the caller's thread, with an
        // empty container.
        if (!isNetworkAvailable(context)) {
            onAddInfoListener.OnReceive(context, new AddContainer());
            return;
        }

        AddInfoReceiverTask addInfoReceiverTask = new AddInfoReceiverTask(context, addContainer, new OnAddInfoListener() {
            @Override
            public void OnReceive(Context context, AddContainer ac) {
                addContainer = ac;
                // The network is checked again because it may have dropped while the info request
                // ran.
                if (addContainer.getAddBasicInfo().getActive() && isNetworkAvailable(context)) {
                    refreshBannerAdd(context, onAddInfoListener);
                } else
                    onAddInfoListener.OnReceive(context, new AddContainer());
            }
        });
        addInfoReceiverTask.execute();
    }

    private void refreshBannerAdd(Context context, OnAddInfoListener onAddInfoListener) {
        AddBannerReceiverTask addBannerReceiverTask = new AddBannerReceiverTask(context, addContainer, onAddInfoListener);
        addBannerReceiverTask.execute();
    }

    public void RefreshInterstitial(final Context context, final OnAddInfoListener onAddInfoListener) {

        if (!isNetworkAvailable(context)) {
            onAddInfoListener.OnReceive(context, new AddContainer());
            return;
        }

        AddInfoReceiverTask addInfoReceiverTask = new AddInfoReceiverTask(context, addContainer, new OnAddInfoListener() {
            @Override
            public void OnReceive(Context context, AddContainer ac) {
                addContainer = ac;
                if (addContainer.getAddBasicInfo().getActive() && isNetworkAvailable(context)) {
                    refreshInterstitialAdd(context, onAddInfoListener);
                } else
                    onAddInfoListener.OnReceive(context, new AddContainer());
            }
        });
        addInfoReceiverTask.execute();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void refreshInterstitialAdd(Context context, OnAddInfoListener onAddInfoListener) {
        AddInterstitialReceiverTask addInterstitialReceiverTask = new AddInterstitialReceiverTask(context, addContainer, onAddInfoListener);
        addInterstitialReceiverTask.execute();
    }
}

package com.talrotro;

/**
 * Global IDs read by Banner and Interstitial when they are constructed, so INITIALIZE must be
 * called before either.
 */
public class PromotionAdd {

    /**
     * These defaults stay until INITIALIZE runs.
     */
    public static int appID = -1;
    public static String interstitialAddID = null;
    public static String bannerAddID = null;

    public static void INITIALIZE(int appID, String interstitialAddID, String bannerAddID) {

         /*
        * appID = The application ID
        * */
        PromotionAdd.appID = appID;

         /*
        * interstitialAddID = The application interstitialAddID from admob
        * */
        PromotionAdd.interstitialAddID = interstitialAddID;

        /*
        * bannerAddID = The application bannerAddID from admob
        * */
        PromotionAdd.bannerAddID = bannerAddID;

    }
}

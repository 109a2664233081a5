package com.talrotro.utils;

import com.talrotro.PromotionAdd;

public class API {

    /**
     * The system property promotion.host points the server at another host, such as a stand-in on
     * this machine.
     */
    private static final String HOST = System.getProperty("promotion.host", "www.adserver.example");

    /**
     * All three URLs append PromotionAdd.appID as it stands when this class is first loaded.
     */
    public static final String AAP_INFO = "http://" + HOST + "/adsManagement/appinfoJason.php?uid=" + PromotionAdd.appID;
    public static final String AAP_INTERSTITIAL ="http://" + HOST + "/adsManagement/interstitialJason.php?uid=" + PromotionAdd.appID ;

    public static final String AAP_BANNER = "http://" + HOST + "/adsManagement/bannerJason.php?uid=" + PromotionAdd.appID;

}

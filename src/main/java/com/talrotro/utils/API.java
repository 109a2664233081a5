package com.talrotro.utils;

import com.talrotro.PromotionAdd;

public class API {


    /**
     * All three URLs append PromotionAdd.appID as it stands when this class is first loaded.
     */
    public static final String AAP_INFO = "http://www.adserver.example/adsManagement/appinfoJason.php?uid=" + PromotionAdd.appID;
    public static final String AAP_INTERSTITIAL ="http://www.adserver.example/adsManagement/interstitialJason.php?uid=" + PromotionAdd.appID ;

    public static final String AAP_BANNER = "http://www.adserver.example/adsManagement/bannerJason.php?uid=" + PromotionAdd.appID;

}

/*
 * Holds promotion data for one app in three parts: basic info, interstitial screenshots and banner
 * texts. Each part is a Serializable inner class, so the whole container can go into a Bundle.
 * Each receiver task fills one part from the network and marks it active, and the dialog reads the
 * basic info and screenshots. Getters recreate a missing part so callers never get null. The icon
 * and screenshot setters turn a bare file name into a full URL on a host read from the
 * promotion.host system property.
 */
package com.talrotro.helper;

import java.io.Serializable;
import java.util.ArrayList;

public class AddContainer implements Serializable{
    private AddBasicInfo addBasicInfo;
    private AddInterstitial addInterstitial;
    private AddBanner addBanner;

    /**
     * Every part starts present and inactive.
     */
    public AddContainer() {
        this.addBasicInfo = new AddBasicInfo();
        this.addInterstitial = new AddInterstitial();
        this.addBanner = new AddBanner();
    }
    /**
     * The field can only be null after setAddBasicInfo(null). The getter then installs a new
     * inactive part instead of returning null, and the other two getters work the same way.
     */
    public AddBasicInfo getAddBasicInfo() {
        if(addBasicInfo==null){
            addBasicInfo=new AddBasicInfo();
        }
        return addBasicInfo;
    }

    public void setAddBasicInfo(AddBasicInfo addBasicInfo) {
        this.addBasicInfo = addBasicInfo;
    }

    public AddInterstitial getAddInterstitial() {
        if(addInterstitial==null){
            addInterstitial=new AddInterstitial();
        }
        return addInterstitial;
    }

    public void setAddInterstitial(AddInterstitial addInterstitial) {
        this.addInterstitial = addInterstitial;
    }

    public AddBanner getAddBanner() {
        if(addBanner==null){
            addBanner = new AddBanner();
        }
        return addBanner;
    }

    public void setAddBanner(AddBanner addBanner) {
        this.addBanner = addBanner;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing AddContainer,
     * and serializing a part also serializes that container.
     */
    public class AddBasicInfo implements Serializable {
        private String appIcon;
        private String appTitle;
        private String appPackage;
        private Boolean isActive;
        /**
         * Built per instance when the part is constructed, from the system property, with a fixed
         * default host when the property is unset.
         */
        private final String ICON_PATH= "http://" + System.getProperty("promotion.host", "ads.example") + "/adsManagement/iconImages/";

        public AddBasicInfo() {
            isActive=false;
        }

        public Boolean getActive() {
            return isActive;
        }

        public void setActive(Boolean active) {
            isActive = active;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            // Stores the full URL, not the name it is given. For example, "a.png" becomes the icon
            // path ending in "/iconImages/a.png".
            this.appIcon = ICON_PATH + appIcon;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public void setAppTitle(String appTitle) {
            this.appTitle = appTitle;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }
    }
    public class AddInterstitial implements Serializable {
        private String screenshot1;
        private String screenshot2;
        private String screenshot3;

        private Boolean isActive;
        /**
         * Read once per instance at construction, like ICON_PATH, with its own screenshots
         * directory.
         */
        private final String SCREENSHOT_PATH= "http://" + System.getProperty("promotion.host", "ads.example") + "/adsManagement/screenshots/";


        public AddInterstitial() {
            isActive=false;
        }
        public Boolean getActive() {
            return isActive;
        }

        public void setActive(Boolean active) {
            isActive = active;
        }

        public String getScreenshot1() {
            return screenshot1;
        }

        public void setScreenshot1(String screenshot1) {
            this.screenshot1 = SCREENSHOT_PATH+screenshot1;
        }

        public String getScreenshot2() {
            return screenshot2;
        }

        public void setScreenshot2(String screenshot2) {
            this.screenshot2 = SCREENSHOT_PATH+screenshot2;
        }

        public String getScreenshot3() {
            return screenshot3;
        }

        public void setScreenshot3(String screenshot3) {
            this.screenshot3 = SCREENSHOT_PATH+screenshot3;
        }

        /**
         * Always returns three entries, in the order 1, 2, 3, and an entry is null if its setter
         * was never called. Each call builds a new list, so changing the list leaves the fields
         * unchanged.
         */
        public ArrayList<String> getScreenshots(){
            ArrayList<String> screenList= new ArrayList<>();
            screenList.add(screenshot1);
            screenList.add(screenshot2);
            screenList.add(screenshot3);
            return screenList;
        }
    }

    /**
     * Banner texts are stored exactly as given, without the path prefix that the other parts add.
     */
    public class AddBanner implements Serializable {
        private String text1;
        private String text2;
        private String text3;
        private Boolean isActive;

        public AddBanner() {
            isActive=false;
        }

        public Boolean getActive() {
            return isActive;
        }

        public void setActive(Boolean active) {
            isActive = active;
        }

        public String getText1() {
            return text1;
        }

        public void setText1(String text1) {
            this.text1 = text1;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        public String getText3() {
            return text3;
        }

        public void setText3(String text3) {
            this.text3 = text3;
        }
    }

}

/*
 * Holds ad and share settings, filled from JSON. It has only getters, so every value comes from
 * the parsed data, and a field missing from it keeps Java's default of false, 0 or null. That
 * means a missing rate reads as 0, a missing interval as 0 seconds and missing share text or
 * download URL as null.
 */
package com.welbeno.browser.box;

/**
 * 广告和分享的配置，每次appInit都会下发
 */
public class AdConfigBox {

    private boolean showAdvertisementSplash;
    private boolean showAdvertisementHomepage;
    /**
     * Seconds between two native ads.
     */
    private long advertisementInternalTime;
    private boolean blackTransparent;
    private String appConfigShareText;
    private String appDownloadUrl;
    /**
     * Percent chances: 0 never, 100 always.
     */
    private int nativeExpressRate;
    private int videoInsertAdRate;

    public AdConfigBox() {
    }

    public boolean isShowAdvertisementSplash() {
        return showAdvertisementSplash;
    }

    public boolean isShowAdvertisementHomepage() {
        return showAdvertisementHomepage;
    }

    public long getAdvertisementInternalTime() {
        return advertisementInternalTime;
    }

    public boolean isBlackTransparent() {
        return blackTransparent;
    }

    public String getAppConfigShareText() {
        return appConfigShareText;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public int getNativeExpressRate() {
        return nativeExpressRate;
    }

    public int getVideoInsertAdRate() {
        return videoInsertAdRate;
    }
}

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

    public void setShowAdvertisementSplash(boolean showAdvertisementSplash) {
        this.showAdvertisementSplash = showAdvertisementSplash;
    }

    public boolean isShowAdvertisementHomepage() {
        return showAdvertisementHomepage;
    }

    public void setShowAdvertisementHomepage(boolean showAdvertisementHomepage) {
        this.showAdvertisementHomepage = showAdvertisementHomepage;
    }

    public long getAdvertisementInternalTime() {
        return advertisementInternalTime;
    }

    public void setAdvertisementInternalTime(long advertisementInternalTime) {
        this.advertisementInternalTime = advertisementInternalTime;
    }

    public boolean isBlackTransparent() {
        return blackTransparent;
    }

    public void setBlackTransparent(boolean blackTransparent) {
        this.blackTransparent = blackTransparent;
    }

    public String getAppConfigShareText() {
        return appConfigShareText;
    }

    public void setAppConfigShareText(String appConfigShareText) {
        this.appConfigShareText = appConfigShareText;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public int getNativeExpressRate() {
        return nativeExpressRate;
    }

    public void setNativeExpressRate(int nativeExpressRate) {
        this.nativeExpressRate = nativeExpressRate;
    }

    public int getVideoInsertAdRate() {
        return videoInsertAdRate;
    }

    public void setVideoInsertAdRate(int videoInsertAdRate) {
        this.videoInsertAdRate = videoInsertAdRate;
    }
}

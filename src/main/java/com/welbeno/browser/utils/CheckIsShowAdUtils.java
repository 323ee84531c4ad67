package com.welbeno.browser.utils;

import com.blankj.utilcode.util.SPUtils;

/**
 * Ads are hidden while the ad-free time earned by a reward video ("no_ad_timestamp") lasts.
 */
public class CheckIsShowAdUtils {

    private static final CheckIsShowAdUtils INSTANCE = new CheckIsShowAdUtils();

    public static CheckIsShowAdUtils getInstance() {
        return INSTANCE;
    }

    public void check(OnCheckListener listener) {
        if (SPUtils.getInstance().getLong("no_ad_timestamp", 0) > System.currentTimeMillis()) {
            listener.hide();
        } else {
            listener.show();
        }
    }

    public interface OnCheckListener {
        void show();

        void hide();
    }
}

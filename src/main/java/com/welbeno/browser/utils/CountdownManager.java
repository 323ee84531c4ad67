package com.welbeno.browser.utils;

import com.blankj.utilcode.util.SPUtils;

/**
 * Spaces the ads out by "advertisement_interval_time" seconds.
 */
public class CountdownManager {

    private static final CountdownManager INSTANCE = new CountdownManager();

    // Time of the last true answer; 0 makes the first call true.
    private long mLastShowTime = 0;

    public static CountdownManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isShowAd() {
        long now = System.currentTimeMillis();
        if (now - mLastShowTime < SPUtils.getInstance().getLong("advertisement_interval_time", 0) * 1000) {
            return false;
        }
        mLastShowTime = now;
        return true;
    }
}

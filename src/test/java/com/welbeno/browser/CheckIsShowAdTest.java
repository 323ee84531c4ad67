/*
 * Runs under a plain Application rather than TestApp, so no ObjectBox store is needed. It reads
 * each decision by recording which listener method fires.
 */
package com.welbeno.browser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.blankj.utilcode.util.SPUtils;
import com.welbeno.browser.utils.CheckIsShowAdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckIsShowAdTest {

    /** Ads hide while the stored ad-free time lies ahead, and show once it has passed or when none is stored. */
    @Test
    public void hidesUntilTheAdFreeTimeHasPassed() {
        SPUtils.getInstance().remove("no_ad_timestamp");
        assertEquals("show", answer());
        SPUtils.getInstance().put("no_ad_timestamp", System.currentTimeMillis() + 60_000);
        assertEquals("hide", answer());
        // Even a time just 1 ms in the past must already count as passed.
        SPUtils.getInstance().put("no_ad_timestamp", System.currentTimeMillis() - 1);
        assertEquals("show", answer());
    }

    private static String answer() {
        // A one-element array lets the anonymous listener hand back its answer. It stays null
        // unless check calls show or hide before returning.
        String[] said = new String[1];
        CheckIsShowAdUtils.getInstance().check(new CheckIsShowAdUtils.OnCheckListener() {
            @Override
            public void show() {
                said[0] = "show";
            }

            @Override
            public void hide() {
                said[0] = "hide";
            }
        });
        return said[0];
    }
}

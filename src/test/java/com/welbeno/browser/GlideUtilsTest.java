package com.welbeno.browser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welbeno.browser.application.App;
import com.welbeno.browser.utils.GlideUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideUtilsTest {

    /** Every image request carries the app's user agent and the source's image headers; unreadable headers drop out. */
    @Test
    public void imageRequestsCarryTheSourceHeaders() {
        App.userAgent = "reader-ua";
        Map<String, String> headers = GlideUtils.getGlideUrl("http://127.0.0.1/1.png",
                "[{\"name\":\"Referer\",\"value\":\"http://127.0.0.1/site/coco/\"}]").getHeaders();
        assertEquals("reader-ua", headers.get("user-agent"));
        assertEquals("http://127.0.0.1/site/coco/", headers.get("Referer"));
        assertEquals(1, GlideUtils.getGlideUrl("http://127.0.0.1/1.png", "not json").getHeaders().size());
    }
}

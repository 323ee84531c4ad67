package com.welbeno.browser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.ejlchina.json.JSONKit;
import com.welbeno.browser.application.App;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.utils.GlideUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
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

    /**
     * A source that saves its pages: coco's, fetched with its Referer, is kept as the PNG; an error status shows the
     * error image and keeps nothing; a view given another image meanwhile keeps that one.
     */
    @Test
    public void savedPagesKeepOnlyImagesAndShowErrors() {
        Application app = RuntimeEnvironment.getApplication();
        // blankj keeps the last test's application, and with it that test's cache folder
        Utils.init(app);
        // OkHttps reads the base URL once, whichever test uses it first
        SPUtils.getInstance().put("api_base_url", TestApp.server().apiUrl());
        App.userAgent = "reader-ua";
        String base = TestApp.server().baseUrl();
        Source coco = JSONKit.toBean(Source.class, "{\"saveAndLoad\":true,\"imageHeaders\":"
                + "\"[{\\\"name\\\":\\\"Referer\\\",\\\"value\\\":\\\"" + base + "/site/coco/\\\"}]\"}");
        File cache = new File(PathUtils.getInternalAppCachePath(), "comic_download_cache");
        GlideUtils.loadReadImage(app, base + "/img/coco/rexue/c1/1.png", new ImageView(app), coco);
        AppTest.waitFor(() -> cache.list() != null && cache.list().length == 1);
        File page = cache.listFiles()[0];
        AppTest.waitFor(() -> BitmapFactory.decodeFile(page.getPath()) != null);
        int error = centre(BitmapFactory.decodeResource(app.getResources(), R.mipmap.comic_load_error));

        ImageView missing = new ImageView(app);
        GlideUtils.loadReadImage(app, base + "/missing.png", missing, coco);
        AppTest.waitFor(() -> shown(missing) == error);
        assertEquals(1, cache.list().length);

        ImageView view = new ImageView(app);
        GlideUtils.loadReadImage(app, base + "/img/coco/rexue/c1/2.png", view, coco);
        GlideUtils.loadReadImage(app, "", view, coco);
        AppTest.waitFor(() -> cache.list().length == 2);
        AppTest.settle();
        assertEquals(error, shown(view));
    }

    /** The colour in the middle of what the view shows (the loading and the error image differ), 0 for nothing. */
    private static int shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? centre(((BitmapDrawable) view.getDrawable()).getBitmap()) : 0;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}

package com.welbeno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ejlchina.json.JSONKit;
import com.welbeno.browser.activity.ComicReadActivity;
import com.welbeno.browser.activity.DetailActivity;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.utils.GlideUtils;

import com.blankj.utilcode.util.PathUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

public class ReaderTest extends AppTest {

    static DetailActivity detail;

    /**
     * Stores the server's sources, opens 海贼王's detail on the baozi site (chapters c1, c2, c3 as parsed, which the
     * app takes as descending), toggles the order when asc, taps chapter k and starts the reader it asks for.
     */
    static ActivityController<ComicReadActivity> read(int k, boolean asc) {
        String json = TestApp.server().data().get("sourceData").get("sourceList").toString()
                .replace("{base}", TestApp.server().baseUrl());
        ObjectBox.get().boxFor(Source.class).put(JSONKit.toList(Source.class, json));
        Comic comic = new Comic("baozi", "包子漫画", "/manga/haizei", "海贼王", null, null, null, null, null, null);
        detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("comic_data", comic)).setup().get();
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        waitFor(() -> chapters.getChildCount() == 3);
        if (asc) {
            detail.findViewById(R.id.tv_sort).performClick();
            waitFor(() -> !chapters.isLayoutRequested());
        }
        chapters.getChildAt(k).performClick();
        ActivityController<ComicReadActivity> reader = Robolectric.buildActivity(ComicReadActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        waitFor(() -> images(reader.get()).getData().size() > 0);
        return reader;
    }

    static BaseQuickAdapter<ChapterImage, ?> images(Activity reader) {
        return (BaseQuickAdapter<ChapterImage, ?>) ((RecyclerView) reader.findViewById(R.id.recyclerView)).getAdapter();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The images' chapter numbers and indexes, e.g. "3031" for c3's first two pages. */
    static String pages(BaseQuickAdapter<ChapterImage, ?> images) {
        StringBuilder s = new StringBuilder();
        for (ChapterImage image : images.getData()) {
            s.append(image.getChapterPath().replaceAll(".*c|\\.html", "")).append(image.getIndex());
        }
        return s.toString();
    }

    /** Chapter c3 opens on its first page; scrolling down reads on to c2 and c1, then the end footer. */
    @Test
    public void opensChapterAndReadsOnToTheEndInEitherOrder() {
        for (boolean asc : new boolean[]{false, true}) {
            ComicReadActivity reader = read(asc ? 0 : 2, asc).get();
            assertEquals("第3话 罗罗诺亚·索隆", text(reader, R.id.tv_chapter_name_small));
            assertEquals("1/4", text(reader, R.id.tv_chapter_var_small));
            assertEquals("1/4", text(reader, R.id.tv_chapter_var2));
            assertEquals(TestApp.server().baseUrl() + "/img/baozi/haizei/c3/1.png", images(reader).getItem(0).getImagePath());
            RecyclerView list = reader.findViewById(R.id.recyclerView);
            waitFor(() -> {
                list.scrollBy(0, 300);
                return images(reader).hasFooterLayout();
            });
            assertEquals("303132332021101112", pages(images(reader)));
            assertEquals(1, images(reader).getFooterLayout().getChildCount());
        }
    }

    /**
     * A chapter tapped in the catalog, while the next one still loads, replaces the images with its own, from its first
     * page; the answer for the chapter that was loading is dropped.
     */
    @Test
    public void catalogTapReloadsFromThatChapter() {
        ComicReadActivity reader = read(2, false).get();
        reader.findViewById(R.id.ll_menu_chapter).performClick();
        RecyclerView catalog = reader.findViewById(R.id.rv_catalog);
        RecyclerView list = reader.findViewById(R.id.recyclerView);
        View loading = reader.findViewById(R.id.img_loading);
        waitFor(() -> catalog.getChildCount() == 3 && pages(images(reader)).equals("303132332021")
                && loading.getVisibility() != View.VISIBLE);
        waitFor(() -> {
            list.scrollBy(0, 100);
            return loading.getVisibility() == View.VISIBLE;
        });
        catalog.getChildAt(1).performClick();
        waitFor(() -> pages(images(reader)).startsWith("2021"));
        assertEquals("第2话 草帽小子", text(reader, R.id.tv_chapter_name_small));
        assertEquals("1/2", text(reader, R.id.tv_chapter_var_small));
        waitFor(() -> {
            list.scrollBy(0, 300);
            return images(reader).hasFooterLayout();
        });
        settle();
        assertEquals("2021101112", pages(images(reader)));
    }

    /** Dragging the chapter's seek bar to 3 of 4 shows the chapter's third page. */
    @Test
    public void seekBarJumpsWithinTheChapter() {
        ComicReadActivity reader = read(2, false).get();
        View bar = reader.findViewById(R.id.bsb_chapter);
        float x = bar.getWidth() * 2 / 3f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        RecyclerView list = reader.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildAdapterPosition(list.getChildAt(0)) == 2);
        assertEquals("3/4", text(reader, R.id.tv_chapter_var2));
    }

    /** The auto button scrolls the list down at the speed bar's starting value; a second tap stops it. */
    @Test
    public void autoScrollsUntilTappedAgain() {
        ComicReadActivity reader = read(2, false).get();
        RecyclerView list = reader.findViewById(R.id.recyclerView);
        View auto = reader.findViewById(R.id.ll_menu_auto);
        int before = list.computeVerticalScrollOffset();
        auto.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(list.computeVerticalScrollOffset() > before);
        auto.performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.ll_auto).getVisibility());
    }

    /** A source that saves and loads its images keeps the chapter's pages as files under comic_download_cache. */
    @Test
    public void savingSourceKeepsPagesInDownloadCache() {
        ObjectNode baozi = (ObjectNode) TestApp.server().data().get("sourceData").get("sourceList").get(0);
        baozi.put("saveAndLoad", true);
        try {
            read(2, false);
        } finally {
            baozi.remove("saveAndLoad");
        }
        File cache = new File(PathUtils.getInternalAppCachePath(), "comic_download_cache");
        waitFor(() -> cache.list() != null && cache.list().length > 0);
    }

    /** When the page cache's folder can't be made, the dialog's download button opens the app's download over https. */
    @Test
    public void unwritableCacheOffersTheDownloadOverHttps() throws Exception {
        ComicReadActivity reader = read(2, false).get();
        File cache = new File(PathUtils.getInternalAppCachePath(), "comic_download_cache");
        assertTrue(cache.createNewFile());
        Source saving = JSONKit.toBean(Source.class, "{\"saveAndLoad\":true}");
        GlideUtils.loadReadImage(reader, images(reader).getItem(0).getImagePath(), new ImageView(reader), saving);
        SearchFlowTest.dialogText(reader, "去下载").performClick();
        assertEquals("https", shadowOf(reader).getNextStartedActivity().getData().getScheme());
    }
}

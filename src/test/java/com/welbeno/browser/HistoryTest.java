/*
 * Exercises reading history under TestApp. A read that is left with the reader's back button must
 * leave one history entry per comic, put that comic first in the collect tab and highlight its
 * chapter in the detail screen. The store must keep only the ten most recently read comics.
 * Activities are built with Robolectric, and the main looper is driven by waitFor or idleFor so
 * that stored changes reach the lists.
 */
package com.welbeno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ejlchina.json.JSONKit;
import com.welbeno.browser.activity.ComicReadActivity;
import com.welbeno.browser.activity.DetailActivity;
import com.welbeno.browser.activity.MainActivity;
import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.HistoryComic;
import com.welbeno.browser.database.HistoryComic_;
import com.welbeno.browser.database.helper.ObjectBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import io.objectbox.Box;

public class HistoryTest extends AppTest {

    /**
     * With the collect tab open on an older entry: read c1 from the detail and go back. The history holds the comic
     * once, at c1; the detail behind marks c1; the tab lists the comic first and a tap opens its detail, marking c1.
     */
    @Test
    public void backStoresHistoryShownFirstInCollectTab() {
        Box<HistoryComic> box = ObjectBox.get().boxFor(HistoryComic.class);
        // Seeds one unrelated entry so later checks can show that the new read is added beside it
        // (count 2) and listed ahead of it.
        box.put(new HistoryComic(0, "x", "x", "old", "旧漫画", null, null, null, null, null, null, 1, "c", "p", "第9话"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView collect = main.findViewById(R.id.rv_history);
        waitFor(() -> collect.getChildCount() == 1);

        ActivityController<ComicReadActivity> reader = ReaderTest.read(0, false);
        back(reader.get());
        assertTrue(reader.get().isFinishing());
        // The entry is already stored at this point, before the reader is destroyed, so the back
        // press is what saves it.
        assertEquals(2, box.count());
        reader.pause().stop().destroy();

        waitFor(() -> collect.getChildCount() == 2);
        HistoryComic read = ((BaseQuickAdapter<HistoryComic, ?>) collect.getAdapter()).getItem(0);
        assertEquals("海贼王", read.getComicName());
        assertEquals("第1话 冒险的黎明", read.getChapterName());
        // Still 2 after the reader is destroyed, so destroying it writes no second entry.
        assertEquals(2, box.count());
        RecyclerView chapters = ReaderTest.detail.findViewById(R.id.rv_chapter);
        // Waits out any pending layout so the chapter rows carry their refreshed backgrounds
        // before they are read.
        waitFor(() -> !chapters.isLayoutRequested());
        // bg_suggest marks the last-read chapter: row 0 (c1) has it and row 1 does not.
        assertEquals(R.drawable.bg_suggest, background(chapters, 0));
        assertNotEquals(R.drawable.bg_suggest, background(chapters, 1));

        collect.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The tap passes the history entry on as a Comic parcelable under "comic_data".
        assertEquals("/manga/haizei", next.<Comic>getParcelableExtra("comic_data").getComicId());
        RecyclerView again = Robolectric.buildActivity(DetailActivity.class, next).setup().get().findViewById(R.id.rv_chapter);
        waitFor(() -> again.getChildCount() == 3);
        assertEquals(R.drawable.bg_suggest, background(again, 0));
    }

    /** Taps the reader's back (appBack). */
    static void back(Activity reader) {
        ((ViewGroup) reader.findViewById(R.id.topView)).getChildAt(0).performClick();
    }

    static int background(RecyclerView list, int i) {
        // Reads, through Robolectric's shadow, which drawable resource a row's background was
        // created from.
        return shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    /** Eleven comics read one after another: the ten newest stay. */
    @Test
    public void elevenComicsKeepTheTenNewest() {
        for (int i = 0; i < 11; i++) {
            SPUtils.getInstance().put("chapter_list", JSONKit.toJson(List.of(new Chapter("x", "" + i, "c", "第1话", "p"))));
            Comic comic = new Comic("x", "x", "" + i, "漫画" + i, null, null, null, null, null, null);
            back(Robolectric.buildActivity(ComicReadActivity.class, new Intent().putExtra("comic_data", comic)).setup().get());
            // Lets the main looper run the work posted by the back press before the next comic is
            // opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        List<HistoryComic> left = ObjectBox.get().boxFor(HistoryComic.class).query()
                .orderDesc(HistoryComic_.readTime).build().find();
        // Eleven reads with ten kept: comic "0", the oldest, is dropped, so in newest-first order
        // "10" comes first and "1" last.
        assertEquals(10, left.size());
        assertEquals("10", left.get(0).getComicId());
        assertEquals("1", left.get(9).getComicId());
    }
}

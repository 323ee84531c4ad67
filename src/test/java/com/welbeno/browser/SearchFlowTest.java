/*
 * Drives the search screens through Robolectric against the server. The Source box is either
 * seeded or left empty, and ResultActivity is started with a "search_word" extra. The tests wait
 * on the "n/n" progress text to know every asked source has answered, then read adapter data,
 * started intents or dialog texts. Because TestApp deletes the previous store on each application
 * start, every test begins with an empty box.
 */
package com.welbeno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ejlchina.json.JSONKit;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welbeno.browser.activity.DetailActivity;
import com.welbeno.browser.activity.FindBookActivity;
import com.welbeno.browser.activity.ResultActivity;
import com.welbeno.browser.activity.SearchActivity;
import com.welbeno.browser.activity.SourceActivity;
import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.helper.ObjectBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

public class SearchFlowTest extends AppTest {

    /**
     * The Source box of the ObjectBox instance TestApp recreates per test.
     */
    private static Box<Source> box() {
        return ObjectBox.get().boxFor(Source.class);
    }

    /**
     * setup() takes the activity through create, start and resume, so searching starts with no
     * further calls.
     */
    private static ResultActivity search(String word) {
        Intent intent = new Intent().putExtra("search_word", word);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** Waits for "n/n" and gives the listed comics. */
    private static List<Comic> results(ResultActivity result, int sources) {
        TextView size = result.findViewById(R.id.tv_size);
        // E.g. four sources wait for "4/4", so the count passed must equal the number of sources
        // asked.
        waitFor(() -> (sources + "/" + sources).equals(size.getText().toString()));
        return data(result, R.id.rv_search);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> data(Activity activity, int id) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter()).getData();
    }

    /** The TextView showing text under root (DialogX shows in the decor view). */
    private static TextView find(View root, String text) {
        // Depth-first, this node before its children; the first exact text match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The instanceof test in the condition ends the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView dialogText(Activity activity, String text) {
        // Runs posted main-thread work first so a dialog shown asynchronously is in the decor view
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Home search bar -> every enabled source's matches, "4/4" -> tap cnbaozimh's -> its name, author, both lists. */
    @Test
    public void searchListsEverySourceAndOpensDetail() {
        // All four served records, enabled as served.
        box().put(ParserTest.sources());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        // Clicking with an empty field shows a toast and starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode's toast carries its text on its own view
        assertNotNull(find(ShadowToast.getLatestToast().getView(), "请输入漫画名"));
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search)).setText(" 斗罗 ");
        search.findViewById(R.id.tv_search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        // The surrounding spaces are trimmed before the word is passed on.
        assertEquals("斗罗", next.getStringExtra("search_word"));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        List<Comic> comics = results(result, 4);
        // Three comics, all with the same name, come from the four sources; `at` keeps the index
        // of the cnbaozimh one.
        assertEquals("3", ((TextView) result.findViewById(R.id.tv_search_count)).getText().toString());
        int at = -1;
        for (int i = 0; i < comics.size(); i++) {
            assertEquals("斗罗大陆", comics.get(i).getComicName());
            at = "cnbaozimh".equals(comics.get(i).getSourceType()) ? i : at;
        }
        RecyclerView rv = result.findViewById(R.id.rv_search);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would give null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(at).itemView.performClick();
        next = shadowOf(result).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        List<Chapter> chapters = data(detail, R.id.rv_chapter);
        // Chapters arrive asynchronously: two from the HTML list plus one from the JSON list, as
        // in ParserTest.
        waitFor(() -> chapters.size() == 3);
        assertEquals("斗罗大陆", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("唐家三少", ((TextView) detail.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("第3话 史莱克学院", chapters.get(2).getChapterName());
        assertEquals("/douluo/c3.html", chapters.get(2).getChapterPath());
    }

    /** Names must hold the word unless the source is notMatchComicName; disabled sources are not asked. */
    @Test
    public void nameFilterKeepsMatchesUnlessSourceFlagged() {
        for (JsonNode record : TestApp.server().data().get("sourceData").get("sourceList")) {
            // Works on a copy so the server's shared records stay unchanged for later tests.
            ObjectNode json = record.deepCopy();
            // these sites then list all their comics, whatever the word
            json.put("searchUrl", "/search?any=%s");
            json.put("notMatchComicName", json.get("type").asText().equals("coco"));
            Source s = JSONKit.toBean(Source.class, json.toString().replace("{base}", TestApp.server().baseUrl()));
            // Only baozi and coco are enabled, so the result screen waits for "2/2".
            s.setEnable(s.getType().equals("baozi") || s.getType().equals("coco"));
            box().put(s);
        }
        List<String> names = new ArrayList<>();
        for (Comic c : results(search("斗罗"), 2)) {
            names.add(c.getSourceType() + ":" + c.getComicName());
        }
        // Natural-order sort makes the check independent of which source answers first.
        names.sort(null);
        // Baozi keeps only the matching name, while coco, being flagged, keeps all its comics.
        assertEquals(List.of("baozi:斗罗大陆", "coco:海贼王", "coco:热血高校"), names);
    }

    @Test
    public void disabledSourcesLeadToSourceSwitches() {
        for (Source s : ParserTest.sources()) {
            s.setEnable(false);
            box().put(s);
        }
        ResultActivity result = search("斗罗");
        assertNotNull(dialogText(result, "请先开启漫画源，再进行搜索"));
        // The dialog's button opens the source switches and closes the result screen.
        dialogText(result, "去开启").performClick();
        assertEquals(SourceActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void noSourcesOffersUpdateThenSearches() {
        ResultActivity result = search("斗罗");
        assertNotNull(dialogText(result, "未获取到漫画源，请更新"));
        // With an empty store, the update button fetches the four records from the API URL TestApp
        // sets, stores them, then searches.
        dialogText(result, "更新").performClick();
        assertEquals(3, results(result, 4).size());
        assertEquals(4, box().count());
    }

    @Test
    public void noMatchShowsFindBook() {
        box().put(ParserTest.sources());
        ResultActivity result = search("没有这本");
        assertTrue(results(result, 4).isEmpty());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) result.findViewById(R.id.rv_search)).getAdapter();
        // No matches show the empty view, whose find-book button passes the same word on.
        assertTrue(adapter.hasEmptyView());
        adapter.getEmptyLayout().findViewById(R.id.btn_find_book).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(FindBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("没有这本", next.getStringExtra("search_word"));
    }
}

/*
 * Tests the home tab's sync against the test server's JSON. It checks what lands in ObjectBox and
 * the preferences and which sources are listed. It checks that a newer source version keeps the
 * user's switch, that equal versions replace nothing, and that an update flag opens the dialog.
 * The tests edit the server's shared data tree in place, so restore puts back every field they
 * touch after each test.
 */
package com.welbeno.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welbeno.browser.activity.MainActivity;
import com.welbeno.browser.activity.SourceActivity;
import com.welbeno.browser.database.HotSearch;
import com.welbeno.browser.database.Recommend;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.Type;
import com.welbeno.browser.database.helper.ObjectBox;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeSyncTest extends AppTest {

    /**
     * The server's live data: edits here change what the next request returns.
     */
    private final ObjectNode data = TestApp.server().data();

    @After
    public void restore() {
        ObjectNode sourceData = data.with("sourceData");
        sourceData.put("version", 1);
        ((ObjectNode) sourceData.get("sourceList").get(3)).put("enable", true);
        // Drops the fifth source added by syncStoresAndShows; when the list has only four entries,
        // Jackson's remove(4) finds nothing and returns null.
        sourceData.withArray("sourceList").remove(4);
        data.with("updateInfo").put("update", "No");
    }

    /** Starts MainActivity and waits until its home tab has synced (the ad configuration is stored last). */
    static MainActivity startHome() {
        // Removing the key first makes the wait below see this sync's write, not one left by an
        // earlier start.
        SPUtils.getInstance().remove("app_download_url");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> SPUtils.getInstance().contains("app_download_url"));
        return main;
    }

    /** The names a list shows: the text of view textId in each row (laid out first). */
    static List<String> shown(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        // Rows exist only after layout, so the list is measured and laid out at 1080 by 5000 px
        // first, tall enough for these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows that lack the text view are skipped instead of failing.
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    /** Turns a source off with its switch in SourceActivity. */
    static void switchOff(String name) {
        SourceActivity sources = Robolectric.buildActivity(SourceActivity.class).setup().get();
        RecyclerView list = sources.findViewById(R.id.rv_source);
        // Called only to lay the list out so its rows exist; the returned names are not used.
        shown(sources.getWindow().getDecorView(), R.id.rv_source, R.id.tv_source_name);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_source_name)).getText().toString())) {
                // Clicks the switch in every row whose name matches, not only the first.
                row.findViewById(R.id.sw_enable).performClick();
            }
        }
    }

    @Test
    public void syncStoresAndShows() {
        // the server hands out one disabled source and one that no parser knows
        ObjectNode sourceData = data.with("sourceData");
        ((ObjectNode) sourceData.get("sourceList").get(3)).put("enable", false);
        // The new source is appended at index 4, where restore removes it.
        sourceData.withArray("sourceList").addObject().put("type", "nosuch").put("name", "无解析").put("enable", true);
        View home = startHome().getWindow().getDecorView();
        assertEquals(List.of("海贼王", "斗罗大陆", "热血高校"), shown(home, R.id.rv_recommend, R.id.tv_title));
        // Neither the disabled fourth source nor the unknown-type one is listed, though all five
        // are stored.
        assertEquals(List.of("包子漫画", "包子漫画CN", "可可漫画"), shown(home, R.id.rv_source, R.id.tv_source_name));
        assertEquals(5, ObjectBox.get().boxFor(Source.class).count());
        assertEquals(60, SPUtils.getInstance().getLong("advertisement_interval_time"));
        assertEquals(100, SPUtils.getInstance().getInt("native_express_rate"));
        assertEquals("一起来看漫画吧", SPUtils.getInstance().getString("app_config_share_text"));
    }

    @Test
    public void disabledSourceStaysDisabledThroughNewerVersion() {
        startHome();
        switchOff("包子漫画");
        data.with("sourceData").put("version", 2);
        View home = startHome().getWindow().getDecorView();
        assertEquals(2, SPUtils.getInstance().getLong("source_version"));
        assertEquals(List.of("包子漫画CN", "可可漫画", "速漫库"), shown(home, R.id.rv_source, R.id.tv_source_name));
        for (Source source : ObjectBox.get().boxFor(Source.class).getAll()) {
            // Every stored source is checked: only the one of type "baozi" is off, so the user's
            // switch survived the newer version and no other source was turned off.
            assertEquals(source.getName(), !"baozi".equals(source.getType()), source.isEnable());
        }
    }

    @Test
    public void matchingVersionsChangeNothing() {
        startHome();
        // Equal id strings across two starts show that no entry in the four boxes was removed and
        // stored again.
        String ids = ids();
        startHome();
        assertEquals(ids, ids());
    }

    /** The ids of everything stored: a replaced entry gets a new one. */
    private static String ids() {
        StringBuilder ids = new StringBuilder();
        for (Class<?> c : List.of(Source.class, Recommend.class, HotSearch.class, Type.class)) {
            ids.append(Arrays.toString(ObjectBox.get().boxFor(c).query().build().findIds()));
        }
        return ids.toString();
    }

    @Test
    public void updateEntryOpensDialog() {
        // With the update flag set, the sync opens the update dialog, whose title carries the
        // server's new version.
        data.with("updateInfo").put("update", "Yes");
        startHome();
        assertEquals("是否升级到1.1.0版本？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

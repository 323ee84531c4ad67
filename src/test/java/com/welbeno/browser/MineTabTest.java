/*
 * Covers the mine and explore tabs after a home sync. It checks that the cache label counts the
 * comic download cache and reads zero after clearing, and that a switched-off source leaves home
 * and search. It checks that feedback and book requests reach the server only when not blank, and
 * that the update entry gives a dialog or a toast depending on the server's version. It also
 * checks that a category tap starts a search. restore resets the one server field a test changes.
 */
package com.welbeno.browser;

import static com.welbeno.browser.HomeSyncTest.shown;
import static com.welbeno.browser.HomeSyncTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welbeno.browser.activity.FindBookActivity;
import com.welbeno.browser.activity.MainActivity;
import com.welbeno.browser.activity.ResultActivity;
import com.welbeno.browser.activity.SuggestActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MineTabTest extends AppTest {

    private final ObjectNode data = TestApp.server().data();

    @After
    public void restore() {
        data.with("updateInfo").put("newVersion", "1.1.0");
    }

    @Test
    public void cacheSizeCountsDownloadsAndClearing() {
        File download = new File(PathUtils.getInternalAppCachePath() + "/comic_download_cache/c1/1.png");
        // 3 × 1024 bytes is exactly 3 KB, so the label's "3.00KB" shows that this file is what
        // gets counted.
        FileIOUtils.writeFileFromBytesByStream(download, new byte[3 * 1024]);
        MainActivity main = startHome();
        TextView size = main.findViewById(R.id.tv_cache_size);
        assertEquals("3.00KB", size.getText().toString());
        main.findViewById(R.id.ll_clear).performClick();
        // Both the label and the file are checked right after the click, with no waiting.
        assertEquals("0KB", size.getText().toString());
        assertFalse(download.exists());
    }

    @Test
    public void switchedOffSourceLeavesHomeAndSearch() {
        startHome();
        HomeSyncTest.switchOff("包子漫画");
        View home = startHome().getWindow().getDecorView();
        // The next startHome already leaves the source out, with no version change needed.
        assertEquals(List.of("包子漫画CN", "可可漫画", "速漫库"), shown(home, R.id.rv_source, R.id.tv_source_name));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("search_word", "斗罗")).setup().get();
        TextView done = result.findViewById(R.id.tv_size);
        // tv_size reads done/total, so "3/3" means each of the three enabled sources has answered
        // the search.
        waitFor(() -> "3/3".contentEquals(done.getText()));
        // A set is used because answers arrive in any order. 可可漫画 answered yet is absent, so it
        // had no match for 斗罗.
        assertEquals(Set.of("包子漫画CN", "速漫库"),
                new HashSet<>(shown(result.getWindow().getDecorView(), R.id.rv_search, R.id.tv_source)));
    }

    /** ToastUtils shows its text in a view of its own. */
    static boolean toasted(String text) {
        // ToastUtils' custom-view toast is matched by the text in its android.R.id.message view.
        return ShadowToast.showedCustomToast(text, android.R.id.message);
    }

    @Test
    public void feedbackAndBookRequestReachServer() {
        sends(SuggestActivity.class, "suggest_comic_info", "/index/suggest", "请输入反馈内容");
        sends(FindBookActivity.class, "search_word", "/index/findBook", "请输入想看的漫画名");
    }

    private static void sends(Class<? extends Activity> screen, String extra, String path, String hint) {
        // Counts earlier posts to this path so only the posts made here are compared.
        int before = TestApp.server().received(path).size();
        // Text that is only a space must be refused with the hint toast, and nothing is posted.
        Activity empty = Robolectric.buildActivity(screen, new Intent().putExtra(extra, " ")).setup().get();
        empty.findViewById(R.id.btn_send).performClick();
        waitFor(() -> toasted(hint));
        Activity filled = Robolectric.buildActivity(screen, new Intent().putExtra(extra, "海贼王 第1话")).setup().get();
        filled.findViewById(R.id.btn_send).performClick();
        waitFor(filled::isFinishing);
        List<String> received = TestApp.server().received(path);
        // Exactly one post, carrying the full text, got through, so the blank attempt sent
        // nothing.
        assertEquals(List.of("海贼王 第1话"), received.subList(before, received.size()));
        // The refused screen stays open, while the one that sent finishes.
        assertFalse(empty.isFinishing());
    }

    @Test
    public void updateCheckShowsDialogOrToast() {
        MainActivity main = startHome();
        main.findViewById(R.id.ll_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("是否升级到1.1.0版本？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Clears the recorded dialog so the null check below sees only what the second click
        // opens.
        ShadowAlertDialog.reset();
        // With the server's new version set to 1.0.0, the check reports the app as up to date.
        data.with("updateInfo").put("newVersion", "1.0.0");
        main.findViewById(R.id.ll_update).performClick();
        waitFor(() -> toasted("已是最新版本"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exploreListsCategoriesAndSearchesTap() {
        MainActivity main = startHome();
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        View root = main.getWindow().getDecorView();
        assertEquals(List.of("热血", "恋爱", "冒险", "搞笑"), shown(root, R.id.rv_type, R.id.tv_word));
        ((RecyclerView) main.findViewById(R.id.rv_type)).getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("恋爱", next.getStringExtra("search_word"));
    }
}

/*
 * Checks each site parser against the server's own fixture data, with no app store involved. The
 * source records the server serves are turned into parsers through ParseUtils. Pages are fetched
 * over OkHttp and run through search, comic, chapter and image parsing in that order. Each search
 * result's id feeds getComicUrl, and one fetched comic page feeds both parseComic and
 * parseChapter. The results are then compared with the server's "comics" entries.
 */
package com.welbeno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ejlchina.json.JSONKit;
import com.fasterxml.jackson.databind.JsonNode;
import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.source.BaseParse;
import com.welbeno.browser.source.SuManKu;
import com.welbeno.browser.utils.ParseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/** Each parser on the stand-in sites: search, comic, chapters, images (no store needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParserTest {

    /**
     * The same server instance TestApp hands to the app tests, so base URLs match across both.
     */
    private static final StandInServer SERVER = TestApp.server();
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** The served source records, "{base}" replaced as the server does. */
    static List<Source> sources() {
        // Reads the nested sourceData.sourceList node as JSON text, so the placeholder can be
        // replaced by plain string substitution before binding to Source.
        String json = SERVER.data().get("sourceData").get("sourceList").toString();
        return JSONKit.toList(Source.class, json.replace("{base}", SERVER.baseUrl()));
    }

    /** The parser ParseUtils gives for the served source record of type. */
    static BaseParse parser(String type) {
        // Returns the parser for the first record whose type matches; an unknown type gives null,
        // and the test then fails on its first call.
        for (Source s : sources()) {
            if (s.getType().equals(type)) {
                return ParseUtils.getParse(s);
            }
        }
        return null;
    }

    /** GET, or POST of the form when there is one. */
    @SafeVarargs
    static String fetch(String url, Map<String, ?>... form) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // Only the first map is used, and every value is sent as its String.valueOf text.
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            form[0].forEach((k, v) -> body.add(k, String.valueOf(v)));
            request.post(body.build());
        }
        // A blocking call whose whole body is read into a string.
        return HTTP.newCall(request.build()).execute().body().string();
    }

    /**
     * Linear scan of the server's "comics" array by id text; an unknown id gives null, and
     * assertComic then throws.
     */
    static JsonNode comic(String id) {
        for (JsonNode c : SERVER.data().get("comics")) {
            if (c.get("id").asText().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The comic page parsed into c (labels stripped) and the chapter names in the site's order. */
    static void assertComic(String id, Comic c, List<Chapter> chapters) {
        JsonNode d = comic(id);
        JsonNode ch = d.get("chapters");
        assertEquals(d.get("name").asText(), c.getComicName());
        assertEquals(d.get("author").asText(), c.getComicAuthor());
        assertEquals(d.get("time").asText(), c.getComicUpdateTime());
        assertEquals(d.get("intro").asText(), c.getComicIntro());
        // The latest chapter is expected to be the third entry (index 2), so every comic checked
        // here needs at least three chapters in the data.
        assertEquals(ch.get(2).get("name").asText(), c.getComicUpdateChapterName());
        // The cover must be page 1 of chapter c1 under the image scheme; the actual cover is the
        // failure message.
        assertTrue(c.getComicCover(), c.getComicCover().endsWith("/img/" + c.getSourceType() + "/" + id + "/c1/1.png"));
        // Counts are compared first so the index loop can't run past either list, and names are
        // then matched in order.
        assertEquals(ch.size(), chapters.size());
        for (int i = 0; i < ch.size(); i++) {
            assertEquals(ch.get(i).get("name").asText(), chapters.get(i).getChapterName());
        }
    }

    /** Image paths of the chapter page at url, each checked for its index and the page count. */
    static List<String> images(BaseParse p, String url, Chapter chapter) throws Exception {
        List<ChapterImage> images = p.parseImages(fetch(url), chapter);
        List<String> paths = new ArrayList<>();
        for (ChapterImage image : images) {
            // Indexes must run 0, 1, 2… in list order, and each image must carry the total count.
            assertEquals(paths.size(), image.getIndex());
            assertEquals(images.size(), image.getImageSize());
            paths.add(image.getImagePath());
        }
        return paths;
    }

    /**
     * Builds absolute image URLs, e.g. type "baozi", comic "haizei", chapter "c2", n 1 gives base
     * + "/img/baozi/haizei/c2/1.png".
     */
    static String img(String type, String comic, String chapter, int n) {
        return SERVER.baseUrl() + "/img/" + type + "/" + comic + "/" + chapter + "/" + n + ".png";
    }

    @Test
    public void baoZiReadsChapterListPageAndLazyImages() throws Exception {
        BaseParse p = parser("baozi");
        // Exactly one hit. Its id is the site path, while its path carries the extra "/site/baozi"
        // prefix.
        List<Comic> found = p.parseSearch(fetch(p.getSearchUrl("海贼", 1)));
        assertEquals(1, found.size());
        Comic c = found.get(0);
        assertEquals("/manga/haizei", c.getComicId());
        assertEquals("/site/baozi/manga/haizei", c.getComicPath());
        // One fetch serves both parseComic and parseChapter.
        String page = fetch(p.getComicUrl(c.getComicId()));
        p.parseComic(page, c);
        List<Chapter> chapters = p.parseChapter(page, c);
        assertComic("haizei", c, chapters);
        assertEquals("c2", chapters.get(1).getChapterId());
        // The second chapter (index 1) is c2, whose page lists two images.
        assertEquals(List.of(img("baozi", "haizei", "c2", 1), img("baozi", "haizei", "c2", 2)),
                images(p, p.getChapterUrl(chapters.get(1).getChapterPath()), chapters.get(1)));
    }

    @Test
    public void cnBaoZiJoinsHtmlAndJsonChapterLists() throws Exception {
        BaseParse p = parser("cnbaozimh");
        Comic c = p.parseSearch(fetch(p.getSearchUrl("斗罗", 1))).get(0);
        assertEquals("/comic/douluo/", c.getComicId());
        assertEquals("douluo", c.getComicPath());
        String page = fetch(p.getComicUrl(c.getComicId()));
        p.parseComic(page, c);
        List<Chapter> chapters = p.parseChapter(page, c);
        // The HTML page alone yields only the first two chapters; the third comes from the JSON
        // list appended next.
        assertEquals(2, chapters.size());
        // the second list: a POST of the parser's form, answered with JSON in JSON
        chapters.addAll(p.parseChapter2(fetch(p.getChapterUrl2(c.getComicId()), p.getChapterUrlBodyPara2(c.getComicId())), c));
        // The joined list must now match all three chapters of the data, in order.
        assertComic("douluo", c, chapters);
        Chapter last = chapters.get(2);
        assertEquals("/douluo/c3.html", last.getChapterId());
        assertEquals(List.of(img("cnbaozimh", "douluo", "c3", 1), img("cnbaozimh", "douluo", "c3", 2)),
                images(p, p.getChapterUrl(last.getChapterPath()), last));
    }

    @Test
    public void coCoDecryptsExternalUrlsAndInternalPageCount() throws Exception {
        BaseParse p = parser("coco");
        Comic c = p.parseSearch(fetch(p.getSearchUrl("热血", 1))).get(0);
        assertEquals("/comic/rexue", c.getComicId());
        // Coco's search result already carries author and latest chapter name before parseComic
        // runs.
        assertEquals("高桥弘", c.getComicAuthor());
        assertEquals("第3话 决战", c.getComicUpdateChapterName());
        String page = fetch(p.getComicUrl(c.getComicId()));
        p.parseComic(page, c);
        List<Chapter> chapters = p.parseChapter(page, c);
        assertComic("rexue", c, chapters);
        assertEquals("c1", chapters.get(0).getChapterId());
        // c1: the external URL list
        List<String> external = images(p, p.getChapterUrl(chapters.get(0).getChapterPath()), chapters.get(0));
        // Chapter c1 yields four URLs, the last being page 4 on the server.
        assertEquals(4, external.size());
        assertEquals(img("coco", "rexue", "c1", 4), external.get(3));
        // c2: domain, folder and page count
        String host = "https://127.0.0.1:" + SERVER.baseUrl().replaceAll(".*:", "") + "/comic/rexue/c2/";
        assertEquals(List.of(host + "0001.jpg", host + "0002.jpg"),
                images(p, p.getChapterUrl(chapters.get(1).getChapterPath()), chapters.get(1)));
    }

    @Test
    public void suManKuIsCnBaoZiOnItsOwnSelectors() throws Exception {
        BaseParse p = parser("sumanku");
        // The parser ParseUtils builds for this type is the SuManKu class itself.
        assertTrue(p instanceof SuManKu);
        // its search is a POST of the word under searchKey
        List<Comic> found = p.parseSearch(fetch(p.getSearchUrl("热血", 1), Map.of("q", "热血")));
        assertEquals(1, found.size());
        Comic c = found.get(0);
        assertEquals("/book/rexue/", c.getComicId());
        String page = fetch(p.getComicUrl(c.getComicId()));
        p.parseComic(page, c);
        List<Chapter> chapters = p.parseChapter(page, c);
        assertComic("rexue", c, chapters);
        assertEquals("/rexue/c3.html", chapters.get(2).getChapterPath());
        // The third chapter's page lists three images.
        assertEquals(3, images(p, p.getChapterUrl(chapters.get(2).getChapterPath()), chapters.get(2)).size());
    }
}

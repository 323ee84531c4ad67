/*
 * Stand-in for the app's API server (.../v113) and for the comic sites its source records point at: one HttpServer
 * on 127.0.0.1 answering from the request and standin-data.json (class path /standin/standin-data.json, live
 * through data(); "{base}" in it becomes baseUrl()). Sites live under /site/<type>: /search?q=, the comic page
 * /<word>/<comic>[/], POST /<word>/<comic>/<comicPath> (second chapter list), /<comic>/<chapter>.html; images
 * /img/<site>/<comic>/<chapter>/<n>.png (403 without the site's image headers).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welbeno.browser.utils.ApiEncryptUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The keys CoCo tries first for the page data and for the image folder. */
    private static final String COCO_KEY1 = "DECRYPT_KEY_1A_PLACEHOLDER";
    private static final String COCO_KEY2 = "DECRYPT_KEY_2_PLACEHOLDER";

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
            + "<body>%s</body></html>";

    /**
     * Per site: search item, comic page, chapter item, #chapters_other_list item (null: one list), chapter page,
     * image. Arguments: see fill (search item, comic page) and site (chapter items: base, comic, chapter, name).
     */
    private static final Map<String, String[]> SITES = Map.of(
            "baozi", new String[]{
                    "<div class=\"comics-card\"><a class=\"comics-card__poster\" href=\"%1$s/manga/%2$s\"><img src=\"%4$s\"></a>"
                            + "<a class=\"comics-card__info\" href=\"/manga/%2$s\"><h3 class=\"comics-card__title\">%3$s</h3></a>"
                            + "<small class=\"tags\">%5$s</small><small class=\"latest\">%6$s</small></div>",
                    "<div class=\"comics-detail\"><img class=\"comics-detail__cover\" src=\"%4$s\">"
                            + "<h1 class=\"comics-detail__title\">%3$s</h1><h2 class=\"comics-detail__author\">%5$s</h2>"
                            + "<span class=\"comics-detail__update\">%6$s</span><em class=\"comics-detail__time\">更新于：%7$s</em>"
                            + "<p class=\"comics-detail__desc\">简介：%8$s</p></div><div id=\"chapter-items\">%9$s</div>",
                    "<div class=\"comics-chapters\"><a class=\"chapter-id\" href=\"/%2$s/%3$s.html\"><span>%4$s</span></a>"
                            + "<a class=\"chapter-go\" href=\"%1$s/%2$s/%3$s.html\">阅读</a></div>",
                    null,
                    "<div id=\"main\"><div class=\"gb-inside-container\">%2$s</div></div>",
                    "<img data-src=\"%s\">"},
            "cnbaozimh", new String[]{
                    "<div class=\"item-comic\"><a class=\"item-cover\" href=\"/comic/%2$s/\"><img src=\"%4$s\"></a>"
                            + "<a class=\"item-read\" href=\"%2$s\">开始阅读</a><h4 class=\"item-name\">%3$s</h4>"
                            + "<span class=\"item-author\">%5$s</span><span class=\"item-update\">%6$s</span></div>",
                    "<div class=\"de-info\"><img class=\"de-cover\" src=\"%4$s\"><h1 class=\"de-title\">%3$s</h1>"
                            + "<span class=\"de-author\">%5$s</span><span class=\"de-update\">最新：%6$s</span>"
                            + "<span class=\"de-time\">(%7$s)</span><p class=\"de-intro\">简介：%8$s</p></div>"
                            + "<div class=\"de-chapter-list\">%9$s</div><div id=\"chapters_other_list\">%10$s</div>",
                    "<div class=\"comics-chapters\"><a href=\"/%2$s/%3$s.html\"><span>%4$s</span></a></div>",
                    "<div class=\"comics-chapters\"><a href=\"/%2$s/%3$s.html\"><span>%4$s</span></a></div>",
                    "<div class=\"chapter-main\">%2$s</div>",
                    "<img src=\"%s\">"},
            "coco", new String[]{
                    "<dl class=\"fed-deta-info\"><dt><a class=\"fed-list-pics\" href=\"/comic/%2$s\" data-original=\"%4$s\"></a></dt>"
                            + "<dd><h1 class=\"fed-part-eone\"><a href=\"/comic/%2$s\">%3$s</a></h1><ul class=\"fed-part-rows\">"
                            + "<li class=\"fed-col-author\"><span>作者</span>%5$s</li><li class=\"fed-col-new\"><span>最新</span>%6$s</li>"
                            + "</ul></dd></dl>",
                    "<div class=\"fed-deta-content\"><a class=\"fed-deta-images\" data-original=\"%4$s\"></a>"
                            + "<h1 class=\"fed-part-eone\">%3$s</h1><ul><li class=\"fed-col-author\"><span>作者</span>%5$s</li>"
                            + "<li class=\"fed-col-new\"><span>最新</span>%6$s</li><li class=\"fed-col-time\"><span>更新</span>%7$s</li>"
                            + "</ul><div class=\"fed-tabs-boxs\"><p>%8$s</p></div></div><div class=\"fed-play-item\"><ul>%9$s</ul></div>",
                    "<li><a class=\"fed-btns-info\" href=\"/%2$s/%3$s.html\">%4$s</a></li>",
                    null,
                    "<script>var C_DATA='%2$s';</script>",
                    null},
            "sumanku", new String[]{
                    "<li class=\"book\"><a class=\"book-link\" href=\"/book/%2$s/\"><img class=\"book-cover\" src=\"%4$s\">"
                            + "<p class=\"book-title\">%3$s</p></a><p class=\"book-author\">作者：%5$s</p>"
                            + "<p class=\"book-new\">更新至 %6$s</p></li>",
                    "<div class=\"book-detail\"><div class=\"book-pic\"><img src=\"%4$s\"></div><h1 class=\"book-name\">%3$s</h1>"
                            + "<p class=\"book-writer\">%5$s</p><p class=\"book-last\">%6$s</p><p class=\"book-date\">%7$s</p>"
                            + "<div class=\"book-desc\">%8$s</div></div><ul class=\"chapter-ul\">%9$s</ul>"
                            + "<div id=\"chapters_other_list\">%10$s</div>",
                    "<li><a href=\"/%2$s/%3$s.html\">%4$s</a></li>",
                    "<div class=\"comics-chapters\"><a href=\"/%2$s/%3$s.html\">%4$s</a></div>",
                    "<div id=\"images\">%2$s</div>",
                    "<img src=\"%s\">"});

    private final HttpServer server;
    private final ObjectNode data;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private StandInServer(HttpServer server, ObjectNode data) {
        this.server = server;
        this.data = data;
        server.createContext("/", ex -> {
            try {
                route(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
            }
        });
    }

    /** Port 0 picks a free port. */
    public static StandInServer start(int port) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/standin-data.json")) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer standIn = new StandInServer(server, (ObjectNode) JSON.readTree(in));
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/v113";
    }

    public ObjectNode data() {
        return data;
    }

    /** The "content" values posted to path ("/index/suggest" or "/index/findBook"), in order. */
    public List<String> received(String path) {
        return received.getOrDefault(path, List.of());
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = params(ex);
        if (path.startsWith("/v113/")) {
            api(ex, path.substring(5), params);
        } else if (path.startsWith("/site/")) {
            site(ex, path.substring(6).split("/"), params);
        } else if (path.startsWith("/img/") && !carriesImageHeaders(ex, path.split("/")[2])) {
            send(ex, 403, "text/plain; charset=utf-8", "hotlinking refused".getBytes(UTF_8));
        } else if (path.startsWith("/img/") || path.startsWith("/comic/")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.equals("/app.apk")) {
            // The body is a short UTF-8 text sent under the APK content type, not an Android
            // package, so the app gets nothing it could install.
            String apk = "stand-in apk " + data.path("updateInfo").path("newVersion").asText();
            send(ex, 200, "application/vnd.android.package-archive", apk.getBytes(UTF_8));
        } else {
            notFound(ex);
        }
    }

    /** A site whose source names image headers (coco's Referer) serves its /img/ pages only to requests carrying them. */
    private boolean carriesImageHeaders(HttpExchange ex, String type) throws IOException {
        JsonNode source = find(data.path("sourceData").path("sourceList"), "type", type);
        String headers = source == null ? "" : source.path("imageHeaders").asText().replace("{base}", baseUrl());
        for (JsonNode header : headers.isEmpty() ? JSON.createArrayNode() : JSON.readTree(headers)) {
            if (!header.get("value").asText().equals(ex.getRequestHeaders().getFirst(header.get("name").asText()))) {
                return false;
            }
        }
        return true;
    }

    private void api(HttpExchange ex, String path, Map<String, String> form) throws Exception {
        JsonNode answer = null;
        if (path.equals("/index/appInit")) {
            // a section goes out only when the app's version is older than the data's
            ObjectNode box = JSON.createObjectNode();
            box.set("updateInfo", data.get("updateInfo"));
            String[][] sections = {{"sourceData", "source_version"}, {"recommendData", "recommend_version"},
                    {"hotSearchData", "hot_search_version"}, {"typeData", "type_verison"}};
            for (String[] s : sections) {
                if (data.path(s[0]).path("version").asLong() > Long.parseLong(form.getOrDefault(s[1], "0"))) {
                    box.set(s[0], data.get(s[0]));
                }
            }
            box.set("adConfigData", data.get("adConfigData"));
            answer = box;
        } else if (path.equals("/index/appUpdate")) {
            ObjectNode info = data.get("updateInfo").deepCopy();
            boolean newer = newer(info.path("newVersion").asText(), form.getOrDefault("version", "0"));
            answer = info.put("update", newer ? "Yes" : "No");
        } else if (path.equals("/index/suggest") || path.equals("/index/findBook")) {
            received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(form.get("content"));
        } else {
            notFound(ex);
            return;
        }
        ObjectNode response = JSON.createObjectNode().put("code", 200).put("msg", "ok");
        response.put("data", answer == null ? null : encrypt(JSON.writeValueAsString(answer).replace("{base}", baseUrl())));
        send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(response));
    }

    private void site(HttpExchange ex, String[] seg, Map<String, String> params) throws Exception {
        String type = seg[0];
        String[] t = SITES.get(type);
        JsonNode source = find(data.path("sourceData").path("sourceList"), "type", type);
        if (t == null || source == null || seg.length < 2) {
            notFound(ex);
            return;
        }
        String base = baseUrl() + "/site/" + type;
        if (seg[1].equals("search")) {
            StringBuilder items = new StringBuilder();
            for (JsonNode comic : data.get("comics")) {
                if (onSite(comic, type) && comic.get("name").asText().contains(params.getOrDefault("q", ""))) {
                    items.append(fill(t[0], base, type, comic));
                }
            }
            html(ex, "搜索", items);
            return;
        }
        boolean chapterPage = seg.length == 3 && seg[2].endsWith(".html");
        JsonNode comic = seg.length < 3 ? null : find(data.get("comics"), "id", seg[chapterPage ? 1 : 2]);
        if (comic == null || !onSite(comic, type)) {
            notFound(ex);
            return;
        }
        String id = comic.get("id").asText();
        JsonNode chapters = comic.get("chapters");
        // Sources with a second (JSON) chapter list get the last chapter there only; sites with an other-list
        // template show the first chapter in the first list and the rest in #chapters_other_list.
        String list2 = source.path("parseChapterList2").asText();
        int end = chapters.size() - (list2.isEmpty() ? 0 : 1);
        if (chapterPage) {
            String chapterId = seg[2].substring(0, seg[2].length() - ".html".length());
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).get("id").asText().equals(chapterId)) {
                    html(ex, chapters.get(i).get("name").asText(), chapterPage(type, t, id, chapterId, i, chapters.get(i)));
                    return;
                }
            }
            notFound(ex);
        } else if (seg.length == 4 && ex.getRequestMethod().equals("POST")) {
            ArrayNode list = JSON.createArrayNode();
            for (int i = end; i < chapters.size(); i++) {
                list.addObject().put(source.get("parseChapterPath2").asText(), chapters.get(i).get("id").asText())
                        .put(source.get("parseChapterName2").asText(), chapters.get(i).get("name").asText());
            }
            // parseChapter2 reads both the key and its "list" with getString: each holds JSON text
            ObjectNode inner = JSON.createObjectNode().put("list", JSON.writeValueAsString(list));
            ObjectNode answer = JSON.createObjectNode().put(list2, JSON.writeValueAsString(inner));
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
        } else if (seg.length == 3) {
            StringBuilder first = new StringBuilder();
            StringBuilder other = new StringBuilder();
            for (int i = 0; i < end; i++) {
                boolean inFirst = t[3] == null || i == 0;
                (inFirst ? first : other).append(String.format(inFirst ? t[2] : t[3], base, id,
                        chapters.get(i).get("id").asText(), chapters.get(i).get("name").asText()));
            }
            html(ex, comic.get("name").asText(), fill(t[1], base, type, comic, first, other));
        } else {
            notFound(ex);
        }
    }

    private String chapterPage(String type, String[] t, String id, String chapterId, int index, JsonNode chapter)
            throws GeneralSecurityException {
        int pages = chapter.get("pages").asInt();
        List<String> urls = new ArrayList<>();
        for (int n = 1; n <= pages; n++) {
            urls.add(image(type, id, chapterId, n));
        }
        if (!type.equals("coco")) {
            StringBuilder images = new StringBuilder();
            for (String url : urls) {
                images.append(String.format(t[5], url));
            }
            return String.format(t[4], chapter.get("name").asText(), images);
        }
        // CoCo: the second chapter takes the internal branch (domain, folder and page count), the others the
        // external one (the image URL list)
        String plain = index == 1
                ? String.format("img_type:\"1\",domain:\"127.0.0.1:%d\",startimg:1,enc_code2:\"%s\",enc_code1:\"%s\"",
                        server.getAddress().getPort(), aes(id + "/" + chapterId + "/", COCO_KEY2), aes(String.valueOf(pages), COCO_KEY1))
                : String.format("img_type:\"\",urls__direct:\"%s\"", base64(String.join("|SEPARATER|", urls).getBytes(UTF_8)));
        return String.format(t[4], chapter.get("name").asText(), aes(plain, COCO_KEY1));
    }

    /** %1$s site base, %2$s id, %3$s name, %4$s cover, %5$s author, %6$s latest, %7$s time, %8$s intro, lists. */
    private String fill(String template, String base, String type, JsonNode comic, Object... lists) {
        JsonNode chapters = comic.get("chapters");
        String id = comic.get("id").asText();
        return String.format(template, base, id, comic.get("name").asText(),
                image(type, id, chapters.get(0).get("id").asText(), 1), comic.get("author").asText(),
                chapters.get(chapters.size() - 1).get("name").asText(), comic.get("time").asText(),
                comic.get("intro").asText(), lists.length > 0 ? lists[0] : "", lists.length > 1 ? lists[1] : "");
    }

    private String image(String type, String comicId, String chapterId, int n) {
        return baseUrl() + "/img/" + type + "/" + comicId + "/" + chapterId + "/" + n + ".png";
    }

    private static boolean onSite(JsonNode comic, String type) {
        for (JsonNode site : comic.get("sites")) {
            if (site.asText().equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode node : array) {
            if (node.path(field).asText().equals(value)) {
                return node;
            }
        }
        return null;
    }

    /** Dotted version numbers, e.g. "1.1.0" is newer than "1.0.9". */
    private static boolean newer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** As ApiEncryptUtils.decryptData reverses: AES/CBC/PKCS5Padding, key and IV the bytes of KEY, Base64. */
    private static String encrypt(String json) throws GeneralSecurityException {
        byte[] key = ApiEncryptUtils.KEY.getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return base64(cipher.doFinal(json.getBytes(UTF_8)));
    }

    /** As CoCo decodes: Base64 of the Base64 text of AES/ECB/PKCS5Padding with MD5(key). */
    private static String aes(String text, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8)), "AES"));
        return base64(base64(cipher.doFinal(text.getBytes(UTF_8))).getBytes(UTF_8));
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** A 60x80 PNG of one colour taken from the path, so every page looks different. */
    private static byte[] png(String path) throws IOException {
        // Each page here is one flat generated colour, where the comic sites serve the comic's own
        // page images.
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(path.hashCode(), 360) / 360f, 0.5f, 0.9f));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Query string and form body, UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static void html(HttpExchange ex, String title, CharSequence body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", String.format(PAGE, title, body).getBytes(UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", ("not found: " + ex.getRequestURI()).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}

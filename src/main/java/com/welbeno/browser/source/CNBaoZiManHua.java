/*
 * Turns another comic site's pages into app records using selectors and keys from the Source.
 * Search, detail and the first chapter list come from HTML. A second chapter list comes from JSON
 * fetched at the URL from getChapterUrl2 and read by parseChapter2. parseComic saves its Comic in
 * mComic and getChapterUrl2 reads that comic's path, so parseComic must run on this instance first
 * or getChapterUrl2 throws a NullPointerException.
 */
package com.welbeno.browser.source;

import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.soup.Node;
import com.welbeno.browser.utils.StringUtils;
import com.ejlchina.data.Array;
import com.ejlchina.data.Mapper;
import com.ejlchina.json.JSONKit;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CNBaoZiManHua extends BaseParse {

    public CNBaoZiManHua(Source source){
        this.init(source);
    }

    @Override
    public String getSearchUrl(String key, int page) {

        String url = "";
        // Only page 1 gets a URL; later pages return an empty string. A non-empty charset setting
        // makes the key GB2312-encoded, and a failed encoding clears it.
        if (page == 1){
            String searchUrl = mSource.getBaseUrl() + mSource.getSearchUrl();
            String charSet = mSource.getCharSet();
            if (charSet != null && !charSet.isEmpty()){
                try {
                    key = URLEncoder.encode(key, "GB2312");
                }
                catch (Exception e){
                    key = "";
                }
            }

            url = StringUtils.format(searchUrl, key);
        }

        return url;
    }

    /**
     * 解析搜索结果
     */
    @Override
    public List<Comic> parseSearch(String html){

        // Null for no selector, no matches or any exception; otherwise each matched node becomes
        // one Comic holding its raw href as the path.
        try {
            Node node = new Node(html);
            //搜索项列表
            String infoList = mSource.getSearchInfoList();
            if (StringUtils.isEmpty(infoList)){
                return null;
            }

            List<Node> it = node.list(infoList);
            if (it.isEmpty())
                return null;

            List<Comic> list = new ArrayList<>();
            for (Node n : it){
                String cId = n.href(mSource.getSearchInfoCid());
                String name = n.text(mSource.getSearchInfoName());
                String cover = n.attr(mSource.getSearchInfoCover(),"src");
                String author = n.text(mSource.getSearchInfoAuthor());
                String update = n.text(mSource.getSearchInfoUpdateChapter());
                String path = n.attr(mSource.getSearchInfoComicPath(),"href");

                list.add(new Comic(mSource.getType(), mSource.getName(), cId, name, cover, author, update, "" , path , ""));
            }

            return list;
        }
        catch (Exception ignored){

            return null;
        }
    }


    /**
     * 拼接Comic的URL
     * @param cId 漫画ID
     */
    @Override
    public String getComicUrl(String cId) {

        // Comic ids and chapter URLs are appended straight to the base URL, so they must be paths
        // relative to it, such as /comic/abc.
        return mSource.getBaseUrl() + cId;
    }

    @Override
    public String getChapterUrl(String url) {

        return mSource.getBaseUrl() + url;
    }


    /**
     * The last Comic passed to parseComic; getChapterUrl2 takes the comic path from it.
     */
    private Comic mComic;
    /**
     * 解析漫画内容
     */
    @Override
    public Comic parseComic(String html, Comic comic){

        // Empty selector results leave the existing Comic fields unchanged; the given object is
        // changed in place and returned.
        Node node = new Node(html);
        String name = node.text(mSource.getParseInfoName());
        String cover = node.attr(mSource.getParseInfoCover(),"src");
        String author = node.text(mSource.getParseInfoAuthor());
        String update = node.text(mSource.getParseInfoUpdateChapter());
        String time = node.text(mSource.getParseInfoUpdateTime());
        String intro = node.text(mSource.getParseInfoIntro());

        if (!StringUtils.isEmpty(name)){
            comic.setComicName(name);
        }
        if (!StringUtils.isEmpty(author)){
            comic.setComicAuthor(author);
        }
        if (!StringUtils.isEmpty(cover)){
            comic.setComicCover(cover);
        }
        if (!StringUtils.isEmpty(update)){
            comic.setComicUpdateChapterName(update);
        }
        // This uses the same test as the step above, so when update is non-empty the
        // label-stripped value always replaces the raw one: "最新：abc" is stored as abc.
        if (!StringUtils.isEmpty(update)) {
            comic.setComicUpdateChapterName(update.replace("最新：", ""));
        }
        if (!StringUtils.isEmpty(time)) {
            // Every parenthesis is removed wherever it occurs, so (abc) becomes abc.
            comic.setComicUpdateTime(time.replace("(","").replace(")",""));
        }
        if (!StringUtils.isEmpty(intro)){
            comic.setComicIntro(intro.replace("简介：", ""));
        }

        // Saved for getChapterUrl2, which needs this comic's path.
        mComic = comic;

        return comic;
    }


    /**
     * 解析章节目录
     * @param chapterHtml 章节目录Html
     * @param comic 章节所属的Comic
     */
    @Override
    public List<Chapter> parseChapter(String chapterHtml, Comic comic){

        // Rows from the configured list come first, then rows from the fixed other-chapters list,
        // each using its href as both chapter id and path. A missing list selector or an empty
        // first list returns early, so the second list is then skipped.
        List<Chapter> chapterList = new ArrayList<>();
        Node node = new Node(chapterHtml);
        String parseChapterList = mSource.getParseChapterList();
        if (StringUtils.isEmpty(parseChapterList)){
            return chapterList;
        }
        List<Node> it = node.list(parseChapterList);
        if (it.isEmpty())
            return chapterList;

        for (Node n : it){
            String href = n.attr(mSource.getParseChapterPath(),"href");
            String name = n.text(mSource.getParseChapterName());

            Chapter chapter = new Chapter(comic.getSourceType(),comic.getComicId(), href, name, href);
            chapterList.add(chapter);
        }

        //其余章节列表
        it = node.list("#chapters_other_list .comics-chapters");
        if (it.isEmpty())
            return chapterList;

        for (Node n : it){
            String href = n.attr(mSource.getParseChapterPath(),"href");
            String name = n.text(mSource.getParseChapterName());

            Chapter chapter = new Chapter(comic.getSourceType(),comic.getComicId(), href, name, href);
            chapterList.add(chapter);
        }


        return chapterList;
    }

    @Override
    public String getChapterUrl2(String chapterUrl){

        // No separator is added: base B, chapter URL /x/ and comic path abc give B/x/abc.
        return mSource.getBaseUrl() + chapterUrl + mComic.getComicPath();
    }

    @Override
    public Map<String, Object> getChapterUrlBodyPara2(String chapterUrl){

        // Returns an empty map, not null.
        Map<String, Object> params = new HashMap<>();

        return params;
    }

    @Override
    public List<Chapter> parseChapter2(String chapterHtml, Comic comic){

        try {
            // The field named by getParseChapterList2 holds JSON text that is parsed a second
            // time, and its list field is the chapter array; a missing list gives null.
            String list = JSONKit.toMapper(JSONKit.toMapper(chapterHtml).getString(mSource.getParseChapterList2()))
                    .getString("list");
            if (list == null)
                return null;

            List<Chapter> result = new ArrayList<>();
            Array array = JSONKit.toArray(list);
            int size = array.size();
            for (int i = 0; i < size; i++){

                Mapper map = array.getMapper(i);
                String path = map.getString(mSource.getParseChapterPath2());
                String name = map.getString(mSource.getParseChapterName2());

                if (!StringUtils.isEmpty(path)){
                    // A non-empty path becomes a page path under the comic: comic path abc and
                    // path 12 give /abc/12.html. An empty path is kept as it is.
                    path = "/" + comic.getComicPath() + "/" + path + ".html";
                }

                Chapter chapter = new Chapter(comic.getSourceType(),comic.getComicId(), path, name, path);
                result.add(chapter);
            }

            return result;
        }
        catch (Exception ignored){

            // Any failure, such as malformed JSON, gives null rather than a partial list.
            return  null;
        }

    }

    /**
     * 解析章节图片
     * @param html 章节Html
     * @param chapter 图片所属的章节
     */
    @Override
    public List<ChapterImage> parseImages(String html, final Chapter chapter){

        final List<ChapterImage> list = new LinkedList<>();
        try {
            // No matched nodes gives null, while an exception midway returns the images gathered
            // so far. Each image uses src, indexed from 0, with count as the number of nodes.
            List<Node> it = new Node(html).list(mSource.getParseImageList());
            if (it.isEmpty())
                return null;

            int count = it.size();
            int index = 0;
            for(Node n : it){
                String url = n.attr("img","src");
                list.add(new ChapterImage(0L, index, count, url, chapter.getChapterPath(), chapter.getChapterName()));
                ++index;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}

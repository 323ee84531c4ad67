/*
 * Turns one comic site's pages into app records, reading selectors and URL pieces from the Source
 * given to the constructor. getSearchUrl builds a first-page query, and parseSearch yields Comic
 * objects whose id feeds getComicUrl. parseComic and parseChapter fill in details and chapters
 * from the fetched pages, and parseImages turns a chapter page into ordered ChapterImage entries.
 * Every selector read goes through mSource, which init sets in the constructor along with the host
 * filter.
 */
package com.welbeno.browser.source;

import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.parser.UrlFilter;
import com.welbeno.browser.soup.Node;
import com.welbeno.browser.utils.StringUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaoZi extends BaseParse {


    public BaoZi(Source source){
        this.init(source);
    }


    @Override
    public String getSearchUrl(String key, int page) {

        String url = "";
        // Only page 1 yields a URL; any other page returns an empty string, so there is never a
        // second page of results.
        if (page == 1){
            String searchUrl = mSource.getBaseUrl() + mSource.getSearchUrl();
            String charSet = mSource.getCharSet();
            // Any non-empty charset setting switches the key to GB2312 percent-encoding, whatever
            // the setting names; if encoding throws, the key becomes empty.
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

        // Returns null when no list selector is configured, when nothing matches or when any step
        // throws, for example on a malformed link; otherwise it returns one Comic per matched
        // node, in page order.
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

                //只保留链接的路径部分（相对链接按站点地址补全）
                URL url = new URL(new URL(mSource.getBaseUrl()), path);
                // getPath drops host, query and fragment, so an href of /book/abc?x=1 is stored as
                // /book/abc.
                path = url.getPath();

                list.add(new Comic(mSource.getType(), mSource.getName(), cId, name, cover, author, update, "" , path , ""));
            }

            return list;
        }
        catch (Exception ignored){

            return null;
        }
    }


    /**
     * 拼接Comic的URL，指向章节列表页
     * @param cId 漫画ID
     */
    @Override
    public String getComicUrl(String cId) {

        // Joins base and id, then replaces every "manga" in the whole joined string, base
        // included, with "chapterlist": base B plus /manga/abc gives B/chapterlist/abc.
        return (mSource.getBaseUrl() + cId).replace("manga", "chapterlist");
    }

    /**
     * 解析漫画内容
     */
    @Override
    public Comic parseComic(String html, Comic comic){

        // Fills the given Comic in place and returns it; a field whose selector yields empty text
        // keeps the value the Comic already had.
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
        if (!StringUtils.isEmpty(time)) {
            // Removes the "更新于：" label wherever it appears so only the time text is stored; the
            // intro drops "简介：" the same way.
            comic.setComicUpdateTime(time.replace("更新于：", ""));
        }
        if (!StringUtils.isEmpty(intro)){
            comic.setComicIntro(intro.replace("简介：", ""));
        }

        return comic;
    }

    @Override
    public String getChapterUrl(String url) {

        return url;
    }

    @Override
    protected void initUrlFilterList() {

        // isHere and getComicId match this text against any part of a link's host.
        filter.add(new UrlFilter("m.pufei.net"));
    }

    /**
     * 解析章节目录
     * @param chapterHtml 章节目录Html
     * @param comic 章节所属的Comic
     */
    @Override
    public List<Chapter> parseChapter(String chapterHtml, Comic comic){

        // A missing selector or no matches give an empty list rather than null; nothing here is
        // caught, so an exception from a selector call reaches the caller.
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
            // The chapter id comes from n.hrefWithSplit(2), while the full href is kept as the
            // chapter path.
            String cId = n.hrefWithSplit(2);

            Chapter chapter = new Chapter(comic.getSourceType(),comic.getComicId(), cId, name, href);
            chapterList.add(chapter);
        }

        return chapterList;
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
            // The image selector is fixed here rather than read from the source.
            List<Node> it = new Node(html).list("#main .gb-inside-container > img");
            // No images gives null; an exception after some images were added returns that partial
            // list, because the catch only prints the trace.
            if (it.isEmpty())
                return null;
            int count = it.size();
            int index = 0;

            for(Node n : it){
                String url = n.attr("img","src");
                String lazyUrl = n.attr("img","data-src");

                // A lazy-loading data-src value wins over src when present; otherwise src is used.
                if(StringUtils.isEmpty(lazyUrl)){
                    // Indices count from 0 and count is the number of matched nodes: three images
                    // give indices 0, 1 and 2, each with count 3.
                    list.add(new ChapterImage(0L, index, count, url, chapter.getChapterPath(), chapter.getChapterName()));
                }else {
                    list.add(new ChapterImage(0L, index, count, lazyUrl, chapter.getChapterPath(), chapter.getChapterName()));
                }

                ++index;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}

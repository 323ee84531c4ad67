/*
 * Holds what the site parsers share: the Source that supplies selectors and URLs, a list of host
 * filters, and a default for each hook, most returning null or the input unchanged. A subclass
 * constructor calls init, which stores the source and then runs initUrlFilterList to fill the list
 * that isHere and getComicId read.
 */
package com.welbeno.browser.source;

import android.net.Uri;

import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.parser.UrlFilter;
import com.welbeno.browser.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * 漫画信息页面解析器基类
 */
public abstract class BaseParse {

    protected Source mSource;

    /**
     * The filter list exists from its field initializer before any subclass constructor body runs,
     * so initUrlFilterList can add to it here; mSource is set first so that hook can read it.
     */
    protected void init(Source source){
        this.mSource = source;
        this.initUrlFilterList();
    }

    public Source getSource(){
        return mSource;
    }

    /**
     * 把后缀组装到所有前缀去
     * @param suffix 后缀
     * @param prefix 一组前缀
     */
    protected String[] buildUrl(String suffix, String[] prefix){

        if (prefix != null){
            String[] arr = new String[prefix.length];
            for (int i = 0; i != prefix.length; ++i){
                arr[i] = prefix[i].concat(suffix);
            }

            return arr;
        }

        return  null;
    }

    /**
     * 判断是否已完结
     */
    protected boolean isFinish(String text){
        // Null gives false; any of the three completion markers anywhere in the text gives true.
        return text != null && (text.contains("完结") || text.contains("Completed") || text.contains("完結"));
    }

    /**
     * 漫画过滤器
     */
    protected List<UrlFilter> filter = new ArrayList<>();

    /**
     * 判断是否命中，匹配Host
     */
    public boolean isHere(Uri uri){

        boolean isHere = false;
        for (UrlFilter f : filter){
            // The non-short-circuit OR keeps looping after a hit; the result is true if the host
            // contains any filter text, and false for an empty list.
            isHere = isHere | uri.getHost().indexOf(f.Filter) != -1;
        }

        return isHere;
    }

    /**
     * 返回URL中的CId
     * @return 返回null表示此URL非本源模块的
     */
    public String getComicId(Uri uri){

        for (UrlFilter f : filter){
            // The first filter found in the host decides, applying its Regex and Group to the
            // path; later filters are not tried even if that match finds nothing.
            if (uri.getHost().indexOf(f.Filter) != -1)
                return StringUtils.match(f.Regex, uri.getPath(), f.Group);
        }

        return null;
    }

    public Request getChapterRequest(String html, String chapterId){
        return null;
    }

    /**
     * 延迟加载的Url
     */
    public Request getLazyRequest(String imageUrl){
        return null;
    }

    /**
     * 解析延迟加载的Url
     */
    public String parseLazy(String body, String cookie){
        return null;
    }

    /**
     * 检测Url
     */
    public Request getCheckRequest(String checkUrl){
        return null;
    }

    /**
     * 解析检测结果
     */
    public String parseCheck(String body){
        return null;
    }

    /**
     * 获取基本Header，如UA、Referer，视具体模块重写
     */
    public Headers getHeader(){
        return null;
    }

    /**
     * Both overloads fall back to the no-argument getHeader, so overriding that one alone covers
     * all three.
     */
    public Headers getHeader(String url){

        return getHeader();
    }

    /**
     * 获取图片Header，可以将已解析的Images列表作为参数，视具体模块重写
     */
    public Headers getHeader(final List<ChapterImage> images){

        return getHeader();
    }

    public String getSearchUrl(String key, int page){
        return null;
    }

    public List<Comic> parseSearch(String html){
        return null;
    }

    public String getComicUrl(String cId){
        return cId;
    }

    public Comic parseComic(String html, Comic comic){
        return null;
    }

    public String getChapterUrl(String url){
        return url;
    }

    public String getChapterUrl2(String url){
        return url;
    }

    public Map<String, Object> getChapterUrlBodyPara2(String url){
        return null;
    }

    public List<Chapter> parseChapter(String html, Comic comic){
        return null;
    }

    public List<Chapter> parseChapter2(String html, Comic comic){
        return null;
    }

    public List<ChapterImage> parseImages(String html, Chapter chapter){
        return null;
    }

    public List<ChapterImage> parseImagesWebview(String html){
        return null;
    }

    /**
     * Empty by default, which leaves isHere false and getComicId null.
     */
    protected void initUrlFilterList(){
    }
}

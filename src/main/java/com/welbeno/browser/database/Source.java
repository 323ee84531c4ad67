/*
 * ObjectBox entity describing one comic site: where and how to send a search, plus the rule
 * strings that pull search results, comic details, chapter lists and chapter images out of its
 * pages. Parsers read it only through getters; the id and the enable flag are the only fields with
 * setters. FindFragment also keys all stored sources by type to hand each one to the cover loader.
 */
package com.welbeno.browser.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 漫画源：请求地址和各页面的解析规则，由appInit下发
 */
@Entity
public class Source {

    /**
     * Assigned by ObjectBox on put when 0; a matching nonzero id overwrites the stored row.
     */
    @Id
    private long id;
    /**
     * Picks the parser in ParseUtils.
     */
    private String type;
    private String name;
    private String baseUrl;
    /**
     * Appended to baseUrl, with a %s for the search word.
     */
    private String searchUrl;
    private String charSet;
    private String method;
    private String searchKey;
    /**
     * The only flag with a setter, so it can be switched on a stored source without touching its
     * rules.
     */
    private boolean enable;
    private boolean notMatchComicName;
    private boolean webViewParse;
    private String webViewParseJs;
    /**
     * A JSON list of ImageHeaderBean.
     */
    private String imageHeaders;
    private boolean saveAndLoad;
    private boolean saveAndLoadForComic;

    //搜索结果的解析规则
    private String searchInfoList;
    private String searchInfoCid;
    private String searchInfoName;
    private String searchInfoCover;
    private String searchInfoAuthor;
    private String searchInfoUpdateChapter;
    private String searchInfoComicPath;

    //漫画信息的解析规则
    private String parseInfoName;
    private String parseInfoCover;
    private String parseInfoAuthor;
    private String parseInfoUpdateChapter;
    private String parseInfoUpdateTime;
    private String parseInfoIntro;

    //章节目录的解析规则
    private String parseChapterList;
    private String parseChapterPath;
    private String parseChapterName;
    private String parseChapterList2;
    private String parseChapterPath2;
    private String parseChapterName2;

    private String parseImageList;

    /**
     * Leaves every rule and flag at null or false; with setters only for id and enable, an
     * instance built here stays that way.
     */
    public Source() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Also the key FindFragment maps sources by, so two sources sharing a type leave only the
     * later one in that map.
     */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getCharSet() {
        return charSet;
    }

    public String getMethod() {
        return method;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isNotMatchComicName() {
        return notMatchComicName;
    }

    public boolean isWebViewParse() {
        return webViewParse;
    }

    public String getWebViewParseJs() {
        return webViewParseJs;
    }

    /**
     * Returns the raw JSON text, possibly null; turning it into headers is left to the caller.
     */
    public String getImageHeaders() {
        return imageHeaders;
    }

    public boolean isSaveAndLoad() {
        return saveAndLoad;
    }

    public boolean isSaveAndLoadForComic() {
        return saveAndLoadForComic;
    }

    public String getSearchInfoList() {
        return searchInfoList;
    }

    public String getSearchInfoCid() {
        return searchInfoCid;
    }

    public String getSearchInfoName() {
        return searchInfoName;
    }

    public String getSearchInfoCover() {
        return searchInfoCover;
    }

    public String getSearchInfoAuthor() {
        return searchInfoAuthor;
    }

    public String getSearchInfoUpdateChapter() {
        return searchInfoUpdateChapter;
    }

    public String getSearchInfoComicPath() {
        return searchInfoComicPath;
    }

    public String getParseInfoName() {
        return parseInfoName;
    }

    public String getParseInfoCover() {
        return parseInfoCover;
    }

    public String getParseInfoAuthor() {
        return parseInfoAuthor;
    }

    public String getParseInfoUpdateChapter() {
        return parseInfoUpdateChapter;
    }

    public String getParseInfoUpdateTime() {
        return parseInfoUpdateTime;
    }

    public String getParseInfoIntro() {
        return parseInfoIntro;
    }

    public String getParseChapterList() {
        return parseChapterList;
    }

    public String getParseChapterPath() {
        return parseChapterPath;
    }

    public String getParseChapterName() {
        return parseChapterName;
    }

    public String getParseChapterList2() {
        return parseChapterList2;
    }

    public String getParseChapterPath2() {
        return parseChapterPath2;
    }

    public String getParseChapterName2() {
        return parseChapterName2;
    }

    public String getParseImageList() {
        return parseImageList;
    }
}

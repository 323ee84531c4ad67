package com.welbeno.browser.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 漫画源：请求地址和各页面的解析规则，由appInit下发
 */
@Entity
public class Source {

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

    public Source() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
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

    public void setNotMatchComicName(boolean notMatchComicName) {
        this.notMatchComicName = notMatchComicName;
    }

    public boolean isWebViewParse() {
        return webViewParse;
    }

    public void setWebViewParse(boolean webViewParse) {
        this.webViewParse = webViewParse;
    }

    public String getWebViewParseJs() {
        return webViewParseJs;
    }

    public void setWebViewParseJs(String webViewParseJs) {
        this.webViewParseJs = webViewParseJs;
    }

    public String getImageHeaders() {
        return imageHeaders;
    }

    public void setImageHeaders(String imageHeaders) {
        this.imageHeaders = imageHeaders;
    }

    public boolean isSaveAndLoad() {
        return saveAndLoad;
    }

    public void setSaveAndLoad(boolean saveAndLoad) {
        this.saveAndLoad = saveAndLoad;
    }

    public boolean isSaveAndLoadForComic() {
        return saveAndLoadForComic;
    }

    public void setSaveAndLoadForComic(boolean saveAndLoadForComic) {
        this.saveAndLoadForComic = saveAndLoadForComic;
    }

    public String getSearchInfoList() {
        return searchInfoList;
    }

    public void setSearchInfoList(String searchInfoList) {
        this.searchInfoList = searchInfoList;
    }

    public String getSearchInfoCid() {
        return searchInfoCid;
    }

    public void setSearchInfoCid(String searchInfoCid) {
        this.searchInfoCid = searchInfoCid;
    }

    public String getSearchInfoName() {
        return searchInfoName;
    }

    public void setSearchInfoName(String searchInfoName) {
        this.searchInfoName = searchInfoName;
    }

    public String getSearchInfoCover() {
        return searchInfoCover;
    }

    public void setSearchInfoCover(String searchInfoCover) {
        this.searchInfoCover = searchInfoCover;
    }

    public String getSearchInfoAuthor() {
        return searchInfoAuthor;
    }

    public void setSearchInfoAuthor(String searchInfoAuthor) {
        this.searchInfoAuthor = searchInfoAuthor;
    }

    public String getSearchInfoUpdateChapter() {
        return searchInfoUpdateChapter;
    }

    public void setSearchInfoUpdateChapter(String searchInfoUpdateChapter) {
        this.searchInfoUpdateChapter = searchInfoUpdateChapter;
    }

    public String getSearchInfoComicPath() {
        return searchInfoComicPath;
    }

    public void setSearchInfoComicPath(String searchInfoComicPath) {
        this.searchInfoComicPath = searchInfoComicPath;
    }

    public String getParseInfoName() {
        return parseInfoName;
    }

    public void setParseInfoName(String parseInfoName) {
        this.parseInfoName = parseInfoName;
    }

    public String getParseInfoCover() {
        return parseInfoCover;
    }

    public void setParseInfoCover(String parseInfoCover) {
        this.parseInfoCover = parseInfoCover;
    }

    public String getParseInfoAuthor() {
        return parseInfoAuthor;
    }

    public void setParseInfoAuthor(String parseInfoAuthor) {
        this.parseInfoAuthor = parseInfoAuthor;
    }

    public String getParseInfoUpdateChapter() {
        return parseInfoUpdateChapter;
    }

    public void setParseInfoUpdateChapter(String parseInfoUpdateChapter) {
        this.parseInfoUpdateChapter = parseInfoUpdateChapter;
    }

    public String getParseInfoUpdateTime() {
        return parseInfoUpdateTime;
    }

    public void setParseInfoUpdateTime(String parseInfoUpdateTime) {
        this.parseInfoUpdateTime = parseInfoUpdateTime;
    }

    public String getParseInfoIntro() {
        return parseInfoIntro;
    }

    public void setParseInfoIntro(String parseInfoIntro) {
        this.parseInfoIntro = parseInfoIntro;
    }

    public String getParseChapterList() {
        return parseChapterList;
    }

    public void setParseChapterList(String parseChapterList) {
        this.parseChapterList = parseChapterList;
    }

    public String getParseChapterPath() {
        return parseChapterPath;
    }

    public void setParseChapterPath(String parseChapterPath) {
        this.parseChapterPath = parseChapterPath;
    }

    public String getParseChapterName() {
        return parseChapterName;
    }

    public void setParseChapterName(String parseChapterName) {
        this.parseChapterName = parseChapterName;
    }

    public String getParseChapterList2() {
        return parseChapterList2;
    }

    public void setParseChapterList2(String parseChapterList2) {
        this.parseChapterList2 = parseChapterList2;
    }

    public String getParseChapterPath2() {
        return parseChapterPath2;
    }

    public void setParseChapterPath2(String parseChapterPath2) {
        this.parseChapterPath2 = parseChapterPath2;
    }

    public String getParseChapterName2() {
        return parseChapterName2;
    }

    public void setParseChapterName2(String parseChapterName2) {
        this.parseChapterName2 = parseChapterName2;
    }

    public String getParseImageList() {
        return parseImageList;
    }

    public void setParseImageList(String parseImageList) {
        this.parseImageList = parseImageList;
    }
}

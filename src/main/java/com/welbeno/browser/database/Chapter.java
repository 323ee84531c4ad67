/*
 * Plain value object for one chapter: the source and comic it belongs to, its own id, its display
 * name and its path, all set together through the full constructor.
 */
package com.welbeno.browser.database;

/**
 * 漫画章节，章节列表以JSON保存在"chapter_list"
 */
public class Chapter {

    private String sourceType;
    private String comicId;
    private String chapterId;
    private String chapterName;
    private String chapterPath;

    /**
     * Leaves every field null; with no setters, nothing in this class fills them afterwards.
     */
    public Chapter() {
    }

    /**
     * Arguments follow the field order, and all five are Strings, so swapping two at a call site
     * compiles without error.
     */
    public Chapter(String sourceType, String comicId, String chapterId, String chapterName, String chapterPath) {
        this.sourceType = sourceType;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterPath = chapterPath;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getComicId() {
        return comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterPath() {
        return chapterPath;
    }
}

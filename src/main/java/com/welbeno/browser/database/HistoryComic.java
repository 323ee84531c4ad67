/*
 * ObjectBox entity for one reading-history row: a copy of every Comic field plus when the read
 * happened and which chapter was last opened. FindFragment lists these rows by readTime, newest
 * first, and rebuilds a Comic from the ten comic fields to open the detail screen. Only the id can
 * be changed after construction.
 */
package com.welbeno.browser.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 阅读历史：漫画信息和最后阅读的章节
 */
@Entity
public class HistoryComic {

    /**
     * ObjectBox assigns a new id when an object with id 0 is put; a nonzero id makes the put
     * overwrite the row with that id.
     */
    @Id
    private long id;
    private String sourceType;
    private String sourceName;
    private String comicId;
    private String comicName;
    private String comicCover;
    private String comicAuthor;
    private String comicUpdateChapterName;
    private String comicUpdateTime;
    private String comicPath;
    private String comicIntro;
    /**
     * Milliseconds.
     */
    private long readTime;
    private String chapterId;
    private String chapterPath;
    private String chapterName;

    /**
     * Parameters match the fields one to one in declaration order; most are Strings, so a swapped
     * pair at a call site compiles and stores values in the wrong columns.
     */
    public HistoryComic(long id, String sourceType, String sourceName, String comicId, String comicName,
                        String comicCover, String comicAuthor, String comicUpdateChapterName, String comicUpdateTime,
                        String comicPath, String comicIntro, long readTime, String chapterId, String chapterPath,
                        String chapterName) {
        this.id = id;
        this.sourceType = sourceType;
        this.sourceName = sourceName;
        this.comicId = comicId;
        this.comicName = comicName;
        this.comicCover = comicCover;
        this.comicAuthor = comicAuthor;
        this.comicUpdateChapterName = comicUpdateChapterName;
        this.comicUpdateTime = comicUpdateTime;
        this.comicPath = comicPath;
        this.comicIntro = comicIntro;
        this.readTime = readTime;
        this.chapterId = chapterId;
        this.chapterPath = chapterPath;
        this.chapterName = chapterName;
    }

    public long getId() {
        return id;
    }

    /**
     * The only setter: giving a new object the id of a stored row makes a put replace that row
     * instead of adding another.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public String getComicCover() {
        return comicCover;
    }

    public String getComicAuthor() {
        return comicAuthor;
    }

    public String getComicUpdateChapterName() {
        return comicUpdateChapterName;
    }

    public String getComicUpdateTime() {
        return comicUpdateTime;
    }

    public String getComicPath() {
        return comicPath;
    }

    public String getComicIntro() {
        return comicIntro;
    }

    public long getReadTime() {
        return readTime;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public String getChapterName() {
        return chapterName;
    }
}

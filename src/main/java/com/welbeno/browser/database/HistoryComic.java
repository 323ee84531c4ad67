package com.welbeno.browser.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 阅读历史：漫画信息和最后阅读的章节
 */
@Entity
public class HistoryComic {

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

    public HistoryComic() {
    }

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

    public void setId(long id) {
        this.id = id;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public String getComicCover() {
        return comicCover;
    }

    public void setComicCover(String comicCover) {
        this.comicCover = comicCover;
    }

    public String getComicAuthor() {
        return comicAuthor;
    }

    public void setComicAuthor(String comicAuthor) {
        this.comicAuthor = comicAuthor;
    }

    public String getComicUpdateChapterName() {
        return comicUpdateChapterName;
    }

    public void setComicUpdateChapterName(String comicUpdateChapterName) {
        this.comicUpdateChapterName = comicUpdateChapterName;
    }

    public String getComicUpdateTime() {
        return comicUpdateTime;
    }

    public void setComicUpdateTime(String comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }

    public String getComicPath() {
        return comicPath;
    }

    public void setComicPath(String comicPath) {
        this.comicPath = comicPath;
    }

    public String getComicIntro() {
        return comicIntro;
    }

    public void setComicIntro(String comicIntro) {
        this.comicIntro = comicIntro;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public void setChapterPath(String chapterPath) {
        this.chapterPath = chapterPath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}

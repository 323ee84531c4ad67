/*
 * Describes one image of a chapter: where it sits in that chapter, the path it loads from, and the
 * chapter's path and name.
 */
package com.welbeno.browser.database;

/**
 * 章节中的一张图片
 */
public class ChapterImage {

    /**
     * 0-based position in its chapter.
     */
    private int index;
    /**
     * Number of images in the chapter.
     */
    private int imageSize;
    /**
     * The chapter path and name are repeated in every image, so a single image tells which chapter
     * it comes from.
     */
    private String imagePath;
    private String chapterPath;
    private String chapterName;

    /**
     * Example: the third of twelve images has index 2 and imageSize 12; index always runs from 0
     * to imageSize - 1 for a full chapter.
     */
    public ChapterImage(long id, int index, int imageSize, String imagePath, String chapterPath, String chapterName) {
        this.index = index;
        this.imageSize = imageSize;
        this.imagePath = imagePath;
        this.chapterPath = chapterPath;
        this.chapterName = chapterName;
    }

    public int getIndex() {
        return index;
    }

    public int getImageSize() {
        return imageSize;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public String getChapterName() {
        return chapterName;
    }
}

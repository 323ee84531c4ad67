/*
 * Carries one comic's details between screens as a Parcelable. The Parcel constructor and
 * writeToParcel move all ten strings in one fixed order, and equality and hashing rest only on
 * source type and comic id. The setters change only name, cover, author, update chapter, update
 * time and intro; source type, source name, id and path stay as built. Because the equality fields
 * never change, a Comic keeps the same hash while held in a set or used as a map key.
 */
package com.welbeno.browser.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 漫画信息，由各解析器生成，通过Intent的"comic_data"传递
 */
public class Comic implements Parcelable {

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

    public Comic(String sourceType, String sourceName, String comicId, String comicName, String comicCover,
                 String comicAuthor, String comicUpdateChapterName, String comicUpdateTime, String comicPath,
                 String comicIntro) {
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
    }

    /**
     * Reordering these reads, or adding a field on one side only, shifts every later value into
     * the wrong field; null strings come through, since writeString and readString carry null.
     */
    protected Comic(Parcel in) {
        sourceType = in.readString();
        sourceName = in.readString();
        comicId = in.readString();
        comicName = in.readString();
        comicCover = in.readString();
        comicAuthor = in.readString();
        comicUpdateChapterName = in.readString();
        comicUpdateTime = in.readString();
        comicPath = in.readString();
        comicIntro = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Comic from a parcel, as when the
     * comic_data intent extra is read back.
     */
    public static final Creator<Comic> CREATOR = new Creator<Comic>() {
        @Override
        public Comic createFromParcel(Parcel in) {
            return new Comic(in);
        }

        @Override
        public Comic[] newArray(int size) {
            // Returns an array of nulls of the asked size, for the platform to fill.
            return new Comic[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Same field order as the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceType);
        dest.writeString(sourceName);
        dest.writeString(comicId);
        dest.writeString(comicName);
        dest.writeString(comicCover);
        dest.writeString(comicAuthor);
        dest.writeString(comicUpdateChapterName);
        dest.writeString(comicUpdateTime);
        dest.writeString(comicPath);
        dest.writeString(comicIntro);
    }

    /**
     * The same comic from the same source, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Comic comic = (Comic) o;
        // Example: two Comics with sourceType a and comicId 1 but different names or covers are
        // equal; the same comicId under sourceType b is not.
        return Objects.equals(sourceType, comic.sourceType) && Objects.equals(comicId, comic.comicId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal comics always share a hash
        // code.
        return Objects.hash(sourceType, comicId);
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

    public String getComicIntro() {
        return comicIntro;
    }

    public void setComicIntro(String comicIntro) {
        this.comicIntro = comicIntro;
    }
}

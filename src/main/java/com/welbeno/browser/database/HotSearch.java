/*
 * ObjectBox entity holding one hot-search word under an id that ObjectBox assigns on put.
 */
package com.welbeno.browser.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 热门搜索词
 */
@Entity
public class HotSearch {

    @Id
    private long id;
    private String name;

    public HotSearch() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Read-only here; the name has no setter in this class.
     */
    public String getName() {
        return name;
    }
}

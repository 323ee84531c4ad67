/*
 * ObjectBox entity for one recommended comic, storing only its name and cover string under an id
 * that ObjectBox assigns on put.
 */
package com.welbeno.browser.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 首页推荐的漫画
 */
@Entity
public class Recommend {

    @Id
    private long id;
    private String name;
    private String cover;

    public Recommend() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}

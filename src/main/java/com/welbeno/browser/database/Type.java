/*
 * Stores one list of strings as an ObjectBox record under a long id; the class offers a getter for
 * the list but no setter.
 */
package com.welbeno.browser.database;

import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 发现页的漫画分类，typeList是分类名
 */
@Entity
public class Type {

    /**
     * ObjectBox treats an id of 0 as a new record and assigns one on put; a put with an existing
     * id replaces that record.
     */
    @Id
    private long id;
    private List<String> typeList;

    public Type() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<String> getTypeList() {
        return typeList;
    }
}

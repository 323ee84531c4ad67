/*
 * Pairs the comic source records with the version they belong to; the version is a boxed Long, so
 * it can be null as well as the list.
 */
package com.welbeno.browser.box;

import com.welbeno.browser.database.Source;

import java.util.List;

/**
 * 漫画源列表及其版本
 */
public class SourceVersionBox {

    private Long version;
    private List<Source> sourceList;

    public SourceVersionBox() {
    }

    public Long getVersion() {
        return version;
    }

    public List<Source> getSourceList() {
        return sourceList;
    }
}

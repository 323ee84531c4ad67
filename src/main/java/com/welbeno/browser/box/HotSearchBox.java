/*
 * Pairs the hot-search words with the version they belong to; the version is a boxed Long, so it
 * can be null as well as the list.
 */
package com.welbeno.browser.box;

import com.welbeno.browser.database.HotSearch;

import java.util.List;

/**
 * 热门搜索列表及其版本
 */
public class HotSearchBox {

    private Long version;
    private List<HotSearch> hotSearchList;

    public HotSearchBox() {
    }

    public Long getVersion() {
        return version;
    }

    public List<HotSearch> getHotSearchList() {
        return hotSearchList;
    }
}

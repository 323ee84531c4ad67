/*
 * Pairs the recommended comics with the version they belong to; the version is a boxed Long, so it
 * can be null as well as the list.
 */
package com.welbeno.browser.box;

import com.welbeno.browser.database.Recommend;

import java.util.List;

/**
 * 推荐列表及其版本
 */
public class RecommendBox {

    private Long version;
    private List<Recommend> recommendList;

    public RecommendBox() {
    }

    public Long getVersion() {
        return version;
    }

    public List<Recommend> getRecommendList() {
        return recommendList;
    }
}

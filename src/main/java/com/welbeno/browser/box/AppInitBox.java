/*
 * Holds the decrypted appInit payload in one object: an update record plus versioned boxes for
 * sources, recommendations, hot searches, categories and ad settings, each reached through its own
 * getter.
 */
package com.welbeno.browser.box;

import com.welbeno.browser.bean.UpdateInfoBean;

/**
 * appInit解密后的数据，版本没有变化的部分可以为空
 */
public class AppInitBox {

    private UpdateInfoBean updateInfo;
    private SourceVersionBox sourceData;
    private RecommendBox recommendData;
    private HotSearchBox hotSearchData;
    private TypeBox typeData;
    private AdConfigBox adConfigData;

    public AppInitBox() {
    }

    /**
     * Like every getter here, returns the field as stored with no copy or default, so a part left
     * out comes back as null and callers must check it.
     */
    public UpdateInfoBean getUpdateInfo() {
        return updateInfo;
    }

    public SourceVersionBox getSourceData() {
        return sourceData;
    }

    public RecommendBox getRecommendData() {
        return recommendData;
    }

    public HotSearchBox getHotSearchData() {
        return hotSearchData;
    }

    public TypeBox getTypeData() {
        return typeData;
    }

    public AdConfigBox getAdConfigData() {
        return adConfigData;
    }
}

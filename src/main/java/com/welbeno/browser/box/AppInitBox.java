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

    public UpdateInfoBean getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfoBean updateInfo) {
        this.updateInfo = updateInfo;
    }

    public SourceVersionBox getSourceData() {
        return sourceData;
    }

    public void setSourceData(SourceVersionBox sourceData) {
        this.sourceData = sourceData;
    }

    public RecommendBox getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(RecommendBox recommendData) {
        this.recommendData = recommendData;
    }

    public HotSearchBox getHotSearchData() {
        return hotSearchData;
    }

    public void setHotSearchData(HotSearchBox hotSearchData) {
        this.hotSearchData = hotSearchData;
    }

    public TypeBox getTypeData() {
        return typeData;
    }

    public void setTypeData(TypeBox typeData) {
        this.typeData = typeData;
    }

    public AdConfigBox getAdConfigData() {
        return adConfigData;
    }

    public void setAdConfigData(AdConfigBox adConfigData) {
        this.adConfigData = adConfigData;
    }
}

package com.welbeno.browser.bean;

/**
 * 版本更新信息，以JSON交给更新对话框
 */
public class UpdateInfoBean {

    /**
     * "Yes" when a newer version exists, otherwise "No".
     */
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    /**
     * Whether the update is forced.
     */
    private boolean constraint;

    public UpdateInfoBean() {
    }

    public String getUpdate() {
        return update;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public boolean isConstraint() {
        return constraint;
    }
}

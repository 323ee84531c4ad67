// Stand-in for the update_app library's UpdateAppManager (not served here): asks the HttpManager for the update
// JSON and, when it says "Yes", shows an AlertDialog (top pic as icon, theme color on the buttons) whose
// "立即更新" downloads the APK into the activity's cache dir through the HttpManager.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

public class UpdateAppManager {
    private final Builder b;

    private UpdateAppManager(Builder builder) {
        b = builder;
    }

    public void update() {
        b.httpManager.asyncGet(b.updateUrl, new HashMap<>(), result -> {
            try {
                JSONObject info = new JSONObject(result);
                if ("Yes".equals(info.optString("update"))) {
                    showUpdateDialog(info);
                }
            } catch (JSONException e) {
                Log.e("UpdateAppManager", "update info is not JSON", e);
            }
        });
    }

    private void showUpdateDialog(JSONObject info) {
        boolean constraint = info.optBoolean("constraint");
        String apkFileUrl = info.optString("apkFileUrl");
        AlertDialog.Builder builder = new AlertDialog.Builder(b.activity)
                .setIcon(b.topPic)
                .setTitle("是否升级到" + info.optString("newVersion") + "版本？")
                .setMessage(info.optString("updateLog"))
                .setCancelable(!constraint)
                .setPositiveButton("立即更新", (dialog, which) -> download(apkFileUrl));
        // A forced update offers no way to put it off.
        if (!constraint) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b.themeColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b.themeColor);
    }

    /** Saves under the URL's last path segment; a dialog shows the progress. */
    private void download(String apkFileUrl) {
        String fileName = apkFileUrl.substring(apkFileUrl.lastIndexOf('/') + 1);
        AlertDialog progress = new AlertDialog.Builder(b.activity).setTitle("正在下载").setMessage("0%")
                .setCancelable(false).create();
        b.httpManager.download(apkFileUrl, b.activity.getCacheDir().getPath(), fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                progress.show();
            }

            @Override
            public void onProgress(float rate, long total) {
                progress.setMessage(Math.round(rate * 100) + "%");
            }

            @Override
            public void onResponse(File file) {
                // After the download this stub only closes the progress dialog and shows a toast,
                // whereas the library goes on to install the downloaded APK.
                progress.dismiss();
                Toast.makeText(b.activity, "下载完成：" + file.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                Toast.makeText(b.activity, "下载失败：" + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private HttpManager httpManager;
        private int topPic;
        private int themeColor = Color.BLACK;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}

/*
 * Plugs into the update library's HttpManager so the library needs no request of its own for the
 * update info, while the APK download progress and result are relayed from OkHttps to the
 * library's callback.
 */
package com.welbeno.browser.utils;

import android.content.Context;

import com.ejlchina.okhttps.OkHttps;
import com.vector.update_app.HttpManager;

import java.util.Map;

/**
 * The update dialog's network side: hands back the update JSON already fetched from /index/appUpdate instead of
 * calling the URL, and downloads the APK with OkHttps.
 */
public class UpdateAppHttpUtils implements HttpManager {

    private final String updateInfoJson;

    public UpdateAppHttpUtils(Context context, String updateInfoJson) {
        this.updateInfoJson = updateInfoJson;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        // url and params go unused, and the callback fires before asyncGet returns.
        callBack.onResponse(updateInfoJson);
    }

    @Override
    public void download(String url, String path, String fileName, FileCallback callback) {
        callback.onBefore();
        // There are two failure paths: setOnException reports a failed request and setOnFailure a
        // body that could not be saved. Both pass only the exception's message to onError.
        OkHttps.async(url)
                .setOnResponse(result -> result.getBody()
                        .setOnProcess(process -> callback.onProgress((float) process.getRate(), process.getTotalBytes()))
                        .toFile(path + "/" + fileName)
                        .setOnSuccess(callback::onResponse)
                        .setOnFailure(failure -> callback.onError(failure.getException().getMessage()))
                        .start())
                .setOnException(e -> callback.onError(e.getMessage()))
                .get();
    }
}

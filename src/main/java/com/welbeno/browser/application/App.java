package com.welbeno.browser.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.widget.LoadingDialog;
import com.ejlchina.okhttps.Config;
import com.ejlchina.okhttps.HTTP;
import com.ejlchina.okhttps.HttpTask;
import com.kongzue.dialogx.DialogX;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    private static final String TAG = "App====";
    public static final String DEFAULT_BASE_URL = "http://comicapi.example/v113";
    public static String userAgent;

    // The loading dialog of each running task tagged LOADING*, only touched on the main thread.
    private static final Map<HttpTask<?>, LoadingDialog> mLoadingDialogs = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        userAgent = WebSettings.getDefaultUserAgent(this);
        Utils.init(this);
        DialogX.init(this);
        ObjectBox.init(this);
    }

    /**
     * OkHttps' global configuration, which OkHttps loads once, when its shared HTTP is first used
     * (registered in META-INF/services/com.ejlchina.okhttps.Config).
     */
    public static class HttpConfig implements Config {

        @Override
        public void with(HTTP.Builder builder) {
            builder.baseUrl(SPUtils.getInstance().getString("api_base_url", DEFAULT_BASE_URL))
                    // The activities touch their views in the callbacks, so they all run on the main thread.
                    .callbackExecutor(run -> new Handler(Looper.getMainLooper()).post(run))
                    .addPreprocessor(chain -> {
                        HttpTask<?> task = chain.getTask();
                        if (isLoadingTask(task)) {
                            new Handler(Looper.getMainLooper()).post(() -> showLoading(task));
                        }
                        chain.proceed();
                    })
                    // Called on the IO thread before the task's own callbacks; true lets them run.
                    .completeListener((task, state) -> {
                        if (isLoadingTask(task)) {
                            new Handler(Looper.getMainLooper()).post(() -> hideLoading(task));
                        }
                        return true;
                    })
                    // Without it a failed request that sets no onException throws on the IO thread.
                    .exceptionListener((task, e) -> {
                        LogUtils.eTag(TAG, task.getUrl(), e);
                        return true;
                    });
        }
    }

    private static boolean isLoadingTask(HttpTask<?> task) {
        return task.getBound() instanceof Activity
                && ("LOADING".equals(task.getTag()) || "LOADING_CANCELABLE_FALSE".equals(task.getTag()));
    }

    private static void showLoading(HttpTask<?> task) {
        LoadingDialog dialog = new LoadingDialog((Activity) task.getBound());
        dialog.setCancelable(!"LOADING_CANCELABLE_FALSE".equals(task.getTag()));
        mLoadingDialogs.put(task, dialog);
        dialog.show();
    }

    private static void hideLoading(HttpTask<?> task) {
        LoadingDialog dialog = mLoadingDialogs.remove(task);
        // A dialog of a destroyed activity is gone with its window.
        if (!((Activity) task.getBound()).isDestroyed()) {
            dialog.dismiss();
        }
    }
}

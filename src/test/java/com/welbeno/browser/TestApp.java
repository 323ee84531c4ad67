package com.welbeno.browser;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.welbeno.browser.application.App;
import com.welbeno.browser.database.helper.ObjectBox;

import standin.StandInServer;

/**
 * The app as Robolectric starts it for each test, pointed at the stand-in server by the base URL setting.
 */
public class TestApp extends App {

    private static StandInServer server;

    /** One stand-in server for the whole test JVM (OkHttps keeps the base URL it first saw). */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        return server;
    }

    @Override
    public void onCreate() {
        Utils.init(this);
        // blankj keeps its SharedPreferences object across Robolectric's applications: start each test clean
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance().put("api_base_url", server().apiUrl());
        // Robolectric makes a new application per test: the last test's store goes first.
        if (ObjectBox.get() != null) {
            ObjectBox.get().close();
            ObjectBox.get().deleteAllFiles();
        }
        super.onCreate();
    }
}

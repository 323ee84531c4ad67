/*
 * Keeps one process-wide BoxStore that every screen reaches through the static get().
 */
package com.welbeno.browser.database.helper;

import android.content.Context;

import com.welbeno.browser.database.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * 持有应用唯一的BoxStore，App.onCreate中初始化
 */
public class ObjectBox {

    private static BoxStore boxStore;

    /**
     * Must run before any get() call; until it does, get() returns null and callers chaining
     * boxFor fail.
     */
    public static void init(Context context) {
        // The application context is used so the store never holds on to the caller's Activity.
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}

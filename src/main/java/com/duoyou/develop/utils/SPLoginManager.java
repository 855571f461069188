/*
 * Keeps login data in its own preferences file, "duoyou_login_sp", using SPManager's typed get and
 * put, so clear() here wipes only login data.
 */
package com.duoyou.develop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.duoyou.develop.application.DyApplication;

/**
 * The logged-in user's data, kept apart from the app settings in {@link SPManager}.
 */
public class SPLoginManager {

    /**
     * Needs DyApplication.app, which is set in its onCreate; used earlier this throws
     * NullPointerException.
     */
    private static SharedPreferences sp() {
        return DyApplication.app.getSharedPreferences("duoyou_login_sp", Context.MODE_PRIVATE);
    }

    public static <T> T getValue(String key, T def) {
        return SPManager.get(sp(), key, def);
    }

    public static void putValue(String key, Object value) {
        SPManager.put(sp(), key, value);
    }

    public static void clear() {
        sp().edit().clear().apply();
    }
}

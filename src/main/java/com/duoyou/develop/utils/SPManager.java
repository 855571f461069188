/*
 * A key-value store over the private SharedPreferences file "duoyou_sp", opened through
 * DyApplication.app on each call. get and put pick the typed SharedPreferences method from the
 * runtime class of the default or the value, and SPLoginManager reuses both for its own file.
 * Writes use apply, so they land in memory at once and on disk later.
 */
package com.duoyou.develop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.duoyou.develop.application.DyApplication;

public class SPManager {

    public static final String AGREE_USER_PROTOCOL = "agree_user_protocol";

    private static SharedPreferences sp() {
        return DyApplication.app.getSharedPreferences("duoyou_sp", Context.MODE_PRIVATE);
    }

    public static <T> T getValue(String key, T def) {
        return get(sp(), key, def);
    }

    public static void putValue(String key, Object value) {
        put(sp(), key, value);
    }

    public static void ClearKey(String key) {
        sp().edit().remove(key).apply();
    }

    public static void clear() {
        sp().edit().clear().apply();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(SharedPreferences sp, String key, T def) {
        Object value;
        // The type comes from def, not from what is stored: getValue("n", 0) reads an int, and if
        // the key holds a string, SharedPreferences throws ClassCastException.
        if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = sp.getFloat(key, (Float) def);
        } else {
            // Any other type, Double and null included, is read as a string; a Double default of
            // 2.5 becomes the default "2.5" and the result is a String.
            value = sp.getString(key, def == null ? null : def.toString());
        }
        return (T) value;
    }

    static void put(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored by toString, so a Double 2.5 is saved as "2.5". A null value
            // stores a null string, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background; a later get in the same process already sees the
        // new value.
        editor.apply();
    }
}

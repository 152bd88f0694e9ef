package com.minetro.blefinder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept on the phone, each in the SharedPreferences file of the given name (the screens use
 * "bluetooth").
 */
public class LocalInfoUtil {

    private static SharedPreferences preferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 0 when nothing is stored under the key.
     */
    public static int getInt(Context context, String name, String key) {
        return getIntOrDefault(context, name, key, 0);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return getIntOrDefault(context, name, key, defaultValue);
    }

    public static int getIntOrDefault(Context context, String name, String key, int defaultValue) {
        return preferences(context, name).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        preferences(context, name).edit().putInt(key, value).apply();
    }

    /**
     * false when nothing is stored under the key.
     */
    public static boolean getBoolean(Context context, String name, String key) {
        return getBooleanOrDefault(context, name, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String name, String key, boolean defaultValue) {
        return preferences(context, name).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        preferences(context, name).edit().putBoolean(key, value).apply();
    }

    /**
     * null when nothing is stored under the key.
     */
    public static String getString(Context context, String name, String key) {
        return preferences(context, name).getString(key, null);
    }

    public static void putString(Context context, String name, String key, String value) {
        preferences(context, name).edit().putString(key, value).apply();
    }
}

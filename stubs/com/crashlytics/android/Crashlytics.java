/* Stand-in for Crashlytics (not served by any registry here): keeps the custom keys that a crash report would carry. */
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /**
     * Only keeps and logs the key; real Crashlytics attaches custom keys to its crash reports.
     */
    public static void setString(String key, String value) {
        keys.put(key, value);
        Log.d("Crashlytics", key + "=" + value);
    }
}

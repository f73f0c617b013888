/*
 * Stand-in for Firebase Remote Config (not served by any registry here). It reads the defaults XML for
 * real; with no Firebase project to reach, a fetch completes with no new values, and activating applies
 * whatever the last fetch brought.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads a defaultsMap of entry elements, each with a key and a value. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "defaults", e);
        } finally {
            parser.close();
        }
    }

    /**
     * The cache expiration is ignored and the returned task always succeeds, unlike the real
     * fetch, which honours that expiration and can fail.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched.clear();
        return new Task<>(null, null);
    }

    /** The active value, empty when there is none. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** Applies the last fetch's values; false when it brought none. */
    public boolean activateFetched() {
        values.putAll(fetched);
        boolean applied = !fetched.isEmpty();
        fetched.clear();
        return applied;
    }
}

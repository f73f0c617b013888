/*
 * Logs one named usage event, making a new app events logger bound to the given context on each
 * call.
 */
package com.beldezo.ios.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * The app's usage events, logged as app events.
 */
public class Analytics {

    public static void log(Context context, String event) {
        AppEventsLogger.newLogger(context).logEvent(event);
    }
}

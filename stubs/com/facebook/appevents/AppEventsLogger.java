/* Stand-in for the Facebook SDK's AppEventsLogger (not served by any registry here): app events go to the log. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    /** Activates app-event logging for the application. */
    public static void a(Application application) {
        newLogger(application).logEvent("fb_mobile_activate_app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        Log.d("AppEvents", packageName + ": " + eventName);
    }
}

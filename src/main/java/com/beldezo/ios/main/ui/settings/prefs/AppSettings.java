package com.beldezo.ios.main.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.vera.iphone.lockscreen.R;

/**
 * The app's settings, over the lock screen's stored ones; set up once by the application.
 */
public class AppSettings {
    private static AppSettings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The notification layout of the chosen NotificationStyle. */
    public int getNotificationLayoutId() {
        return LockScreenSettings.getLayoutId(context, R.layout.notification_ios10);
    }

    public boolean isQuickReplyEnabled() {
        return LockScreenSettings.isQuickReplyEnabled(context);
    }

    /** The ads library's settings, from the remote config. */
    public String getAdConfig() {
        return FirebaseRemoteConfig.getInstance().getString("ad_config");
    }

    /** Whether unlocking skips telling RootLayout's activity listener. */
    public boolean isActivityEventSuppressed() {
        return prefs.getBoolean("activity_event_suppressed", false);
    }
}

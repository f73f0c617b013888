/*
 * Names the actions and extras exchanged by broadcast between the lock screen and the notification
 * service, and builds intents and a receiver filter from them. Every name shares one prefix, so
 * none collides with another app's actions. The filter covers only what the lock screen receives.
 * The cancel and request intents travel the other way, so their actions are left out of it.
 */
package com.caldano.lockscreentemplate.util;

import android.content.Intent;
import android.content.IntentFilter;

import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;

/**
 * The broadcasts between the lock screen and the notification service.
 */
public class IntentFactory {
    private static final String PREFIX = "com.caldano.lockscreentemplate.";
    public static final String ACTION_UPDATE_CELL_INFO = PREFIX + "ACTION_UPDATE_CELL_INFO";
    public static final String ACTION_NOTIFICATION_POSTED = PREFIX + "ACTION_NOTIFICATION_POSTED";
    public static final String ACTION_NOTIFICATION_REMOVED = PREFIX + "ACTION_NOTIFICATION_REMOVED";
    public static final String ACTION_REQUEST_NOTIFICATIONS = PREFIX + "ACTION_REQUEST_NOTIFICATIONS";
    public static final String ACTION_CANCEL_NOTIFICATION = PREFIX + "ACTION_CANCEL_NOTIFICATION";
    public static final String EXTRA_NOTIFICATION = PREFIX + "extra_notification";
    public static final String EXTRA_PACKAGES = PREFIX + "extra_packages";
    public static final String EXTRA_PACKAGE = PREFIX + "extra_package";
    public static final String EXTRA_TAG = PREFIX + "extra_tag";
    public static final String EXTRA_ID = PREFIX + "extra_id";
    public static final String EXTRA_KEY = PREFIX + "extra_key";

    /** Time changes and the notification service's broadcasts, for the lock screen. */
    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        // TIME_TICK arrives once a minute and reaches only receivers registered in code, so this
        // filter suits a receiver registered at runtime.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // The posted and removed actions let the lock screen's list follow the service.
        filter.addAction(ACTION_NOTIFICATION_POSTED);
        filter.addAction(ACTION_NOTIFICATION_REMOVED);
        return filter;
    }

    /** Asks the notification service to cancel a posted notification. */
    public static Intent createCancelIntent(String packageName, String tag, int id, String key) {
        // All four extras are always put, even when tag or key is null, so the receiver finds the
        // same keys every time.
        return new Intent(ACTION_CANCEL_NOTIFICATION)
                .putExtra(EXTRA_PACKAGE, packageName)
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_KEY, key);
    }

    /** Asks the notification service for the active notifications of the bundle's packages. */
    public static Intent createNotificationRequest(NotificationRequestBundle bundle) {
        // putStringArrayListExtra needs an ArrayList<String>, so bundle.getPackages() must return
        // one.
        return new Intent(ACTION_REQUEST_NOTIFICATIONS).putStringArrayListExtra(EXTRA_PACKAGES, bundle.getPackages());
    }
}

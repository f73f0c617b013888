/*
 * Keeps a static running flag that is true between the service's onCreate and onDestroy; isRunning
 * reports it.
 */
package com.beldezo.ios.remotecontroller;

import android.content.Context;
import android.service.notification.NotificationListenerService;

/**
 * Notification listener for Android 4.4, before media sessions: music control there needs the user to
 * enable a notification listener. The system runs it while that access is given.
 */
public class NotificationRemoteControllerService extends NotificationListenerService {

    /**
     * Volatile, so a read on any thread sees the latest lifecycle change.
     */
    private static volatile boolean running;

    /** Whether this service runs. */
    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the flag is already false while teardown runs.
        running = false;
        super.onDestroy();
    }
}

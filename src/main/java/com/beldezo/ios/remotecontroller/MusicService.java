/*
 * Keeps a static flag that tells whether the system has bound this notification listener. The flag
 * is set on connect and cleared on disconnect, and isConnected reports it to callers that need to
 * know whether media sessions can be read.
 */
package com.beldezo.ios.remotecontroller;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.util.Log;

/**
 * Notification listener whose access gives the app the device's active media sessions
 * (MediaSessionManager.getActiveSessions with this service's ComponentName).
 */
public class MusicService extends NotificationListenerService {

    /**
     * Volatile, so a read from any thread sees the value written by the latest callback.
     */
    private static volatile boolean connected;

    /** Whether this service is connected as a notification listener, so the media sessions can be read. */
    public static boolean isConnected(Context context) {
        return connected;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Log.d("MusicService", "onListenerConnected");
        connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Log.d("MusicService", "onListenerDisconnected");
        connected = false;
    }
}

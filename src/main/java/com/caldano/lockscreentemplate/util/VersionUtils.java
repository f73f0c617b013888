/*
 * Wraps SDK_INT checks so callers ask about a feature instead of comparing API levels. Broadcast
 * support is defined as listener support, so both return true from API 18 (JELLY_BEAN_MR2).
 * Notification keys and media sessions need API 21 (LOLLIPOP). Immersive flags and the
 * notification controller need API 19 (KITKAT).
 */
package com.caldano.lockscreentemplate.util;

import android.os.Build;

/**
 * Which platform features the running Android version offers.
 */
public class VersionUtils {

    /** Notification listeners, and so notification broadcasts, exist from 4.3. */
    public static boolean isNotificationListenerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isNotificationBroadcastSupported() {
        return isNotificationListenerSupported();
    }

    /** Notifications carry a key from 5.0. */
    public static boolean supportsNotificationKeys() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Immersive system UI flags exist from 4.4. */
    public static boolean isSystemUiFlagsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Media sessions, read through the music service, exist from 5.0. */
    public static boolean isMusicServiceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The notification-based remote controller serves 4.4, before media sessions. */
    public static boolean isNotificationControllerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

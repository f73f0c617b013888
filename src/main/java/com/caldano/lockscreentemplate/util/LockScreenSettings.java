/*
 * Wraps one private SharedPreferences file in a static getter and setter per setting, so every
 * caller uses the same keys. Each setter uses apply(), which updates the in-memory values at once
 * and writes to disk in the background, so a get that follows sees the new value. Each getter
 * chooses its own default: false for switches, an empty string for paths and the email, zero for
 * the last send time.
 */
package com.caldano.lockscreentemplate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The lock screen's stored settings.
 */
public class LockScreenSettings {
    private static final String PREFS = "lock_screen_settings";
    private static final String STYLE_APPLIED = "style_applied";
    private static final String LOCK_ENABLED = "lock_enabled";
    private static final String SCREEN_ON_LOCK = "screen_on_lock";
    private static final String PASSWORD = "password";
    private static final String PIN_STYLE = "pin_style";
    private static final String RECOVERY_EMAIL = "recovery_email";
    private static final String LAST_PIN_SENT_TIME = "last_pin_sent_time";
    private static final String WALLPAPER_PATH = "wallpaper_path";
    private static final String BLURRED_WALLPAPER_PATH = "blurred_wallpaper_path";
    private static final String NOTIFICATION_PACKAGES = "notification_packages";
    private static final String QUICK_REPLY = "quick_reply";
    private static final String SMS_QUICK_REPLY = "sms_quick_reply";
    private static final String SECURE_NOTIFICATIONS = "secure_notifications";
    private static final String HOUR_24_FORMAT = "24_hour_format";
    private static final String LAYOUT_ID = "layout_id";

    /**
     * The platform caches SharedPreferences by name, so looking the file up on every call returns
     * the same instance.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True until the first-run defaults have been applied and setStyleApplied(true) stored. */
    public static boolean isFirstRun(Context context) {
        // A stored false and a missing key both count as a first run, because the default here is
        // false.
        return !prefs(context).getBoolean(STYLE_APPLIED, false);
    }

    public static void setStyleApplied(Context context, boolean applied) {
        prefs(context).edit().putBoolean(STYLE_APPLIED, applied).apply();
    }

    public static boolean isLockScreenEnabled(Context context) {
        return prefs(context).getBoolean(LOCK_ENABLED, false);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(LOCK_ENABLED, enabled).apply();
    }

    /** Whether the lock screen is on screen now. */
    public static void setScreenOnLock(Context context, boolean screenOnLock) {
        // shouldSkipUserPresentLock reads this same key, so the two methods must keep using
        // SCREEN_ON_LOCK together.
        prefs(context).edit().putBoolean(SCREEN_ON_LOCK, screenOnLock).apply();
    }

    /** The user became present through the lock screen that is already showing: no new lock. */
    public static boolean shouldSkipUserPresentLock(Context context) {
        // Defaults to false, so without a stored value a user-present event still leads to a new
        // lock.
        return prefs(context).getBoolean(SCREEN_ON_LOCK, false);
    }

    public static void saveSettings(Context context, SecurityInfo securityInfo) {
        // Stores the style by its enum name, which getSecurityInfo turns back into a PinStyle with
        // valueOf.
        prefs(context).edit()
                .putString(PASSWORD, securityInfo.getPassword())
                .putString(PIN_STYLE, securityInfo.getPinStyleType().name())
                .apply();
    }

    public static SecurityInfo getSecurityInfo(Context context) {
        // The password is null until saveSettings has run, and the style falls back to IOS_STYLE.
        // valueOf throws IllegalArgumentException if a stored name matches no PinStyle constant.
        return new SecurityInfo(prefs(context).getString(PASSWORD, null),
                PinStyle.valueOf(prefs(context).getString(PIN_STYLE, PinStyle.IOS_STYLE.name())));
    }

    public static String getRecoveryEmail(Context context) {
        return prefs(context).getString(RECOVERY_EMAIL, "");
    }

    public static void setRecoveryEmail(Context context, String email) {
        prefs(context).edit().putString(RECOVERY_EMAIL, email).apply();
    }

    public static long getLastPinSentTime(Context context) {
        // Returns 0 when no send time has been stored.
        return prefs(context).getLong(LAST_PIN_SENT_TIME, 0);
    }

    public static void setLastPinSentTime(Context context, long time) {
        prefs(context).edit().putLong(LAST_PIN_SENT_TIME, time).apply();
    }

    /** The wallpaper's URI as a string, empty when none is chosen. */
    public static String getWallpaperPath(Context context) {
        return prefs(context).getString(WALLPAPER_PATH, "");
    }

    public static void setWallpaperPath(Context context, String path) {
        prefs(context).edit().putString(WALLPAPER_PATH, path).apply();
    }

    public static String getBlurredWallpaperPath(Context context) {
        return prefs(context).getString(BLURRED_WALLPAPER_PATH, "");
    }

    public static void setBlurredWallpaperPath(Context context, String path) {
        prefs(context).edit().putString(BLURRED_WALLPAPER_PATH, path).apply();
    }

    /** The packages whose notifications show on the lock screen. */
    public static Set<String> getNotificationPackages(Context context) {
        // The set returned by getStringSet must not be modified, so this returns a copy that
        // callers may change.
        return new HashSet<>(prefs(context).getStringSet(NOTIFICATION_PACKAGES, new HashSet<String>()));
    }

    /** At first run every installed package shows its notifications. */
    public static void saveInstalledPackages(Context context, Set<String> packages) {
        // Writes the same key as setNotificationPackages, so it replaces any earlier selection.
        setNotificationPackages(context, packages);
    }

    public static void setNotificationPackages(Context context, Set<String> packages) {
        // Stores a copy, so later changes to the caller's set do not reach the saved value.
        prefs(context).edit().putStringSet(NOTIFICATION_PACKAGES, new HashSet<>(packages)).apply();
    }

    public static boolean isQuickReplyEnabled(Context context) {
        return prefs(context).getBoolean(QUICK_REPLY, false);
    }

    public static void setQuickReplyEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(QUICK_REPLY, enabled).apply();
    }

    public static boolean isSmsQuickReplyEnabled(Context context) {
        return prefs(context).getBoolean(SMS_QUICK_REPLY, false);
    }

    public static void setSmsQuickReplyEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(SMS_QUICK_REPLY, enabled).apply();
    }

    public static boolean isSecureNotificationsEnabled(Context context) {
        return prefs(context).getBoolean(SECURE_NOTIFICATIONS, false);
    }

    public static void setSecureNotificationsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(SECURE_NOTIFICATIONS, enabled).apply();
    }

    /** The clock's format, the device's own until one is chosen. */
    public static boolean is24HourFormat(Context context) {
        // While nothing is stored, the system's current 24-hour setting is used. Once
        // set24HourFormat has stored a value, changes to the system setting no longer apply.
        return prefs(context).getBoolean(HOUR_24_FORMAT, DateFormat.is24HourFormat(context));
    }

    public static void set24HourFormat(Context context, boolean is24Hour) {
        prefs(context).edit().putBoolean(HOUR_24_FORMAT, is24Hour).apply();
    }

    public static void setLayoutId(Context context, int layoutId) {
        prefs(context).edit().putInt(LAYOUT_ID, layoutId).apply();
    }

    /** The chosen notification layout, or the given default. */
    public static int getLayoutId(Context context, int defaultLayoutId) {
        // The caller supplies the default, so this class holds no layout resource of its own.
        return prefs(context).getInt(LAYOUT_ID, defaultLayoutId);
    }
}

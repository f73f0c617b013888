/*
 * Process-wide settings access point. init stores one instance on the application context, and
 * getInstance returns it, or null before init. Vibration, intruder selfie and an activity-event
 * flag live in this class's own private preference file. The other values are read and written
 * through LockScreenSettings, FeedbackStorage, remote config and service status checks. The
 * settings screen calls bindSwitches to show the current state.
 */
package com.beldezo.ios.main.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.NotificationStyle;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.remotecontroller.MusicService;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.ServiceStarter;
import com.caldano.owm.service.OpenWeatherMapClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rm.rmswitch.RMSwitch;
import com.vera.iphone.lockscreen.R;

/**
 * The app's settings, over the lock screen's stored ones; set up once by the application.
 */
public class AppSettings {
    private static final String VIBRATION = "vibration";
    /**
     * Replaced on every init call; readers get whichever instance was set last.
     */
    private static AppSettings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The notification layout of the chosen NotificationStyle. */
    public int getNotificationLayoutId() {
        // Falls back to the first style's layout when none has been stored.
        return LockScreenSettings.getLayoutId(context, R.layout.notification_ios10);
    }

    public void setNotificationStyle(NotificationStyle style) {
        // Stores the resource id itself, so getNotificationLayoutId returns a layout, not a style.
        LockScreenSettings.setLayoutId(context, style.layoutId);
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
        // Defaults to false, so unlocking tells the listener unless the flag was stored as true.
        return prefs.getBoolean("activity_event_suppressed", false);
    }

    public boolean isPremium() {
        return FeedbackStorage.isPremium(context);
    }

    public boolean isIntruderSelfieEnabled() {
        return prefs.getBoolean("intruder_selfie", false);
    }

    public void setIntruderSelfieEnabled(boolean enabled) {
        prefs.edit().putBoolean("intruder_selfie", enabled).apply();
    }

    public void toggleLockScreen() {
        // Only flips the stored lock setting; it does not start or stop the service.
        LockScreenSettings.setLockEnabled(context, !LockScreenSettings.isLockScreenEnabled(context));
    }

    /** Starts the lock service, which shows the lock screen while it is enabled. */
    public void setLockScreenActive(boolean active) {
        // Only true starts the service, and false does nothing here. The service itself checks the
        // lock setting on screen-off.
        if (active) {
            ServiceStarter.getInstance().start(context);
        }
    }

    public boolean isVibrationEnabled() {
        return prefs.getBoolean(VIBRATION, false);
    }

    public void setVibrationEnabled(boolean enabled) {
        prefs.edit().putBoolean(VIBRATION, enabled).apply();
    }

    public void toggleVibration() {
        // Reads and then writes the stored value, so false becomes true; apply saves it
        // asynchronously.
        setVibrationEnabled(!isVibrationEnabled());
    }

    public boolean hasPin() {
        // A PIN exists when the stored password is non-null; removePin clears it by storing null.
        return LockScreenSettings.getSecurityInfo(context).getPassword() != null;
    }

    public void removePin() {
        // Keeps the PIN style, so a PIN set later has the same look.
        LockScreenSettings.saveSettings(context, new SecurityInfo(null, LockScreenSettings.getSecurityInfo(context).getPinStyleType()));
    }

    /** 12 or 24 (hours). */
    public int getTimeFormat() {
        return LockScreenSettings.is24HourFormat(context) ? 24 : 12;
    }

    /** The change-PIN, PIN style, recovery e-mail and intruder selfie rows show only with a PIN. */
    public void showSecurityOptions(View securityOptions) {
        // GONE, not INVISIBLE, so the rows take no space when there is no PIN.
        securityOptions.setVisibility(hasPin() ? View.VISIBLE : View.GONE);
    }

    /** Sets the settings screen's switches and indicators from the stored settings. */
    public void bindSwitches(RMSwitch lockScreenSwitch, TextView notificationsIndicator, RMSwitch pinSwitch,
                             TextView musicIndicator, RMSwitch vibrationSwitch, TextView weatherIndicator,
                             TextView quickReplyIndicator) {
        lockScreenSwitch.setChecked(LockScreenSettings.isLockScreenEnabled(context));
        pinSwitch.setChecked(hasPin());
        vibrationSwitch.setChecked(isVibrationEnabled());
        notificationsIndicator.setText(NotificationService.isEnabled(context) ? "On" : "Off");
        musicIndicator.setText(MusicService.isConnected(context) ? "On" : "Off");
        quickReplyIndicator.setText(isQuickReplyEnabled() ? "On" : "Off");
        // Null when the screen has no weather row, in which case the weather state is not read.
        if (weatherIndicator != null) {
            weatherIndicator.setText(OpenWeatherMapClient.get().isWeatherEnabled() ? "On" : "Off");
        }
    }
}

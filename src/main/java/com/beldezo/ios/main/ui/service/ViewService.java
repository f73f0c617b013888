/*
 * Long-running service that owns the lock screen overlay. A receiver registered at runtime calls
 * lock on screen-off when the lock setting is on, and refreshes the status icons on battery and
 * cell-info broadcasts. lock adds a RootLayout to the window manager. unlock removes it and then
 * launches any intent or pending intent that the lock screen stored through the setters. A
 * non-null rootLayout is the only sign that the overlay is showing.
 */
package com.beldezo.ios.main.ui.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.beldezo.ios.main.ui.view.RootLayout;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.ServiceStarter;
import com.caldano.lockscreentemplate.util.UiFlags;

/**
 * The lock service: shows the lock screen over the device's own when the screen goes off (or when
 * started with the lock on), hands it the status bar's battery, wifi and cell state, and removes
 * it on unlock, starting what was chosen on it.
 */
public class ViewService extends Service implements LockScreenCallbacks {
    private WindowManager windowManager;
    private RootLayout rootLayout;
    /**
     * Set by the lock screen while locked and used once by unlock, which clears both fields after
     * launching them.
     */
    private Intent intentToStart;
    private PendingIntent pendingIntentToStart;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other action, battery changed or the cell info update, only refreshes the
            // status bar.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (LockScreenSettings.isLockScreenEnabled(context)) {
                    lock();
                }
            } else {
                updateStatus();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(IntentFactory.ACTION_UPDATE_CELL_INFO);
        // Screen-off and battery-changed broadcasts reach only receivers registered at runtime,
        // which is why this one is registered here and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent never locks. Only an explicit EXTRA_LOCK with the lock
        // setting on does.
        if (intent != null && intent.getBooleanExtra(ServiceStarter.EXTRA_LOCK, false) && LockScreenSettings.isLockScreenEnabled(this)) {
            lock();
        }
        // START_STICKY asks the system to recreate the service after it is killed, so the
        // screen-off receiver comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Removes the overlay when the service stops while locked, so the window is not left
        // attached.
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Shows the lock screen, unless it shows already. */
    @Override
    public void lock() {
        // The null check makes repeated screen-off events harmless: a second lock while the
        // overlay shows adds no second window.
        if (rootLayout == null) {
            rootLayout = new RootLayout(this, this);
            windowManager.addView(rootLayout, UiFlags.createLayoutParams());
            // The flags are applied after addView, once the view is attached to its window.
            rootLayout.applySystemUiFlags();
            // Records the locked state in the settings; unlock sets it back to false.
            LockScreenSettings.setScreenOnLock(this, true);
        }
    }

    @Override
    public void unlock() {
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
            rootLayout = null;
        }
        // Set to false even when no overlay was showing, so the stored state always ends up
        // unlocked.
        LockScreenSettings.setScreenOnLock(this, false);
        if (intentToStart != null) {
            // The plain intent runs first, then the pending intent; if both were set, both run.
            launchIntent(intentToStart);
        }
        if (pendingIntentToStart != null) {
            try {
                pendingIntentToStart.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled pending intent is only logged. The unlock still completes, and both
                // targets are cleared below.
                Log.e("ViewService", "unlock: ", e);
            }
        }
        intentToStart = null;
        pendingIntentToStart = null;
    }

    @Override
    public void launchIntent(Intent intent) {
        // Starts a copy of the intent with NEW_TASK added, which an activity start from a service
        // context requires.
        startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Turns the screen on for a few seconds. */
    @Override
    public void acquireWakeLock() {
        ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "lockscreen:notification").acquire(5000);
    }

    @Override
    public void setPendingIntentToStart(PendingIntent pendingIntent) {
        this.pendingIntentToStart = pendingIntent;
    }

    @Override
    public void setIntentToStart(Intent intent) {
        this.intentToStart = intent;
    }

    /** Battery level and charging, wifi level and the cell signal, for the status bar. */
    private void updateStatus() {
        // Does nothing while unlocked; the first broadcast after lock refreshes the icons.
        if (rootLayout == null) {
            return;
        }
        // Registering a null receiver for the sticky battery broadcast just returns its last
        // intent. Level divided by scale gives a fraction, so 45/100 gives 0.45. Charging means
        // the CHARGING status only, so a full battery still on power shows as not charging.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            rootLayout.updateBatteryIcon(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                    battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING);
        }
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // calculateSignalLevel maps the RSSI onto five levels, 0 to 4.
        rootLayout.updateWifiIcon(WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5));
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        SignalStrength signal = telephony.getSignalStrength();
        // A missing signal strength reads as level 0.
        rootLayout.setCellInfo(new CellInfo(signal == null ? 0 : signal.getLevel(), telephony.getNetworkOperatorName()));
    }
}

/*
 * Static lookups: an installed app's icon from the PackageManager, and drawable ids for battery,
 * cell and wifi levels, picked by thresholds or by a clamped index into fixed arrays.
 */
package com.beldezo.ios.main.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.vera.iphone.lockscreen.R;

/**
 * App icons, and the status bar's battery, cell and wifi level icons.
 */
public class AppIconLoader {
    private static final int[] CELL_ICONS = {R.drawable.cell_0, R.drawable.cell_1, R.drawable.cell_2, R.drawable.cell_3, R.drawable.cell_4};
    private static final int[] WIFI_ICONS = {R.drawable.wifi_2, R.drawable.wifi_3, R.drawable.wifi_4};

    public static Drawable getAppIcon(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that isn't installed gets the system's default activity icon instead of an
            // error.
            return pm.getDefaultActivityIcon();
        }
    }

    /** The battery at a level from 0 to 1, or charging. */
    public static int getBatteryIcon(float level, boolean charging) {
        // Charging wins over any level.
        if (charging) {
            return R.drawable.battery_charging;
        } else if (level < 0.2f) {
            return R.drawable.battery_low;
        }
        // Below 0.2 is low, 0.2 up to 0.8 is half, 0.8 and above is full; e.g. 0.5 gives half.
        return level < 0.8f ? R.drawable.battery_half : R.drawable.battery_full;
    }

    /** Signal levels 0 to 4. */
    public static int getCellSignalIcon(int level) {
        // Out-of-range levels are clamped, e.g. -1 gives cell_0 and 7 gives cell_4.
        return CELL_ICONS[Math.max(0, Math.min(4, level))];
    }

    /** Wifi levels 2 to 4, the ones the status bar shows. */
    public static int getWifiSignalIcon(int level) {
        // Levels below 2 show as 2: level 0 gives wifi_2 at index 0, and level 4 gives wifi_4 at
        // index 2.
        return WIFI_ICONS[Math.max(2, Math.min(4, level)) - 2];
    }
}

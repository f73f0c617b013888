/*
 * Answers whether this app may write system settings on the running Android version.
 */
package com.caldano.lockscreentemplate.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceSettings {

    /** Whether the app may change system settings such as the screen-off timeout. */
    public static boolean canWriteSettings(Context context) {
        // Before Android 6.0 (M) the manifest permission is enough, so Settings.System.canWrite is
        // only consulted from M on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}

/*
 * Supplies the flags for a full-screen lock view: system UI visibility flags for the view, and
 * window layout parameters for adding it through WindowManager.
 */
package com.caldano.lockscreentemplate.util;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class UiFlags {

    /** Full screen with hidden navigation, coming back after a swipe. */
    public static int getSystemUiFlags() {
        // The LAYOUT flags place the content behind the system bars so it does not shift when they
        // hide or show. IMMERSIVE_STICKY brings the bars back only briefly after a swipe.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /** A full-screen window over other apps and the device's own lock screen. */
    public static WindowManager.LayoutParams createLayoutParams() {
        // From Android 8.0 (O) an app can add an overlay window only as TYPE_APPLICATION_OVERLAY.
        // Older versions use the system-error type instead.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard. TRANSLUCENT gives the
        // window an alpha channel, so transparent parts of the layout show what lies beneath.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
    }
}

/*
 * Each notification look carries the layout resource that AppSettings stores as the chosen style.
 */
package com.beldezo.ios.main.ui.settings;

import com.vera.iphone.lockscreen.R;

/**
 * Looks of the lock screen's notifications, in the order of R.array.change_notifiacation_style_array.
 */
public enum NotificationStyle {
    IOS10(R.layout.notification_ios10), IOS9(R.layout.notification_ios9), DARK(R.layout.notification_dark);

    /**
     * setNotificationStyle stores this value as it is, so the saved setting is a resource id, not
     * the enum name.
     */
    public final int layoutId;

    NotificationStyle(int layoutId) {
        this.layoutId = layoutId;
    }
}

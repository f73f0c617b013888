/*
 * Dispatches broadcasts to one object that is both a NotificationListener and a TimeUpdatable. The
 * notification posted and removed actions carry a parcelled BaseNotification and go to the
 * listener. A time tick refreshes only the time, and any other action refreshes both time and
 * date.
 */
package com.caldano.lockscreentemplate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldano.lockscreentemplate.callback.NotificationListener;
import com.caldano.lockscreentemplate.callback.TimeUpdatable;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.util.IntentFactory;

/**
 * Hands the broadcasts of IntentFactory.createFilter on to the lock screen.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private final NotificationListener notificationListener;
    private final TimeUpdatable timeUpdatable;

    /**
     * The intersection bound lets one argument fill both fields.
     */
    public <T extends NotificationListener & TimeUpdatable> ScreenStateReceiver(T listener) {
        this.notificationListener = listener;
        this.timeUpdatable = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentFactory.ACTION_NOTIFICATION_POSTED.equals(action)) {
            // The cast holds because NotificationService parcels a Notification or a
            // ReplyMessageNotification into this extra.
            notificationListener.onNotificationPosted((BaseNotification) intent.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION));
        } else if (IntentFactory.ACTION_NOTIFICATION_REMOVED.equals(action)) {
            notificationListener.onNotificationRemoved((BaseNotification) intent.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION));
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            timeUpdatable.refreshTime();
        } else {
            // Every other action that arrives refreshes the date as well as the time.
            timeUpdatable.refreshTime();
            timeUpdatable.refreshDate();
        }
    }
}

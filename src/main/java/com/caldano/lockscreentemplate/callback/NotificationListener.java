/*
 * Receives the notifications and other intents that ScreenStateReceiver takes from broadcasts. An
 * implementer must also implement TimeUpdatable to be passed to that receiver's constructor.
 */
package com.caldano.lockscreentemplate.callback;

import android.content.Intent;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;

/**
 * What the screen receiver hands on to the lock screen.
 */
public interface NotificationListener {
    void onNotificationPosted(BaseNotification notification);

    void onNotificationRemoved(BaseNotification notification);

    void onIntentReceived(Intent intent);
}

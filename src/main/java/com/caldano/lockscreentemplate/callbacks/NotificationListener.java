/*
 * Add and remove operations on a notification list, kept apart from the receiver-facing interface
 * of the same name.
 */
package com.caldano.lockscreentemplate.callbacks;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;

/**
 * A list of notifications that can be added to and removed from.
 */
public interface NotificationListener {
    void addNotification(BaseNotification notification);

    void removeNotification(BaseNotification notification);
}

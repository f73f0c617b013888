/*
 * The contract between the lock screen and whatever shows it. It covers locking and unlocking,
 * launching intents or setting one to start on unlock, and keeping the device awake.
 */
package com.caldano.lockscreentemplate.callback;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * The controller, usually the lock service, that shows and removes the lock screen.
 */
public interface LockScreenCallbacks {
    void lock();

    /** Removes the lock screen and starts the intent or pending intent that was set. */
    void unlock();

    void launchIntent(Intent intent);

    void acquireWakeLock();

    void setPendingIntentToStart(PendingIntent pendingIntent);

    void setIntentToStart(Intent intent);
}

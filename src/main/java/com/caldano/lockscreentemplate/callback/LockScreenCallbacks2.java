/*
 * Requests that the lock screen's pages send upward, together with TimeUpdatable's clock
 * refreshes. They cover lock and unlock, starting or launching intents and pending intents, and
 * toggles for interception, blur, paging, the panel and quick reply. Notification events, ad
 * clicks and wake-lock needs are reported here too.
 */
package com.caldano.lockscreentemplate.callback;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * What the lock screen's pages ask of the lock screen.
 */
public interface LockScreenCallbacks2 extends TimeUpdatable {
    void lock();

    void requestUnlock();

    /** The PIN was entered: unlocks at once. */
    void unlock();

    void startIntent(Intent intent);

    void startPendingIntent(PendingIntent pendingIntent);

    void launchIntent(Intent intent);

    void launchPendingIntent(PendingIntent pendingIntent);

    void setInterceptDisabled(boolean disabled);

    void onBlurChanged(boolean on);

    void setPagingLocked(boolean locked);

    void setPanelCollapsed(boolean collapsed);

    void onWakeLockRequested();

    void onAdClicked();

    void onNotificationArrived();

    void onNotificationSwiped(boolean swiped);

    void setQuickReplyVisible(boolean visible);

    void onQuickReplyViewRemoved();
}

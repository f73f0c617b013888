package com.caldano.lockscreentemplate.service;

import android.app.Person;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.VersionUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the device's notifications of the listed packages to the lock screen as broadcasts, and
 * answers its request and cancel broadcasts.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * It is registered only for the request and cancel actions, so both else branches handle
     * cancels.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (IntentFactory.ACTION_REQUEST_NOTIFICATIONS.equals(intent.getAction())) {
                // The packages come from the request itself, not from settings.
                List<String> packages = intent.getStringArrayListExtra(IntentFactory.EXTRA_PACKAGES);
                // Each match is sent as its own posted broadcast, the same path a live post takes.
                for (StatusBarNotification sbn : getActiveNotifications()) {
                    if (packages.contains(sbn.getPackageName())) {
                        send(IntentFactory.ACTION_NOTIFICATION_POSTED, sbn);
                    }
                }
            } else if (VersionUtils.supportsNotificationKeys()) {
                // Cancels by key where the platform supports it.
                cancelNotification(intent.getStringExtra(IntentFactory.EXTRA_KEY));
            } else {
                // The older overload needs package, tag and id; id is 0 if the extra is missing.
                cancelNotification(intent.getStringExtra(IntentFactory.EXTRA_PACKAGE),
                        intent.getStringExtra(IntentFactory.EXTRA_TAG), intent.getIntExtra(IntentFactory.EXTRA_ID, 0));
            }
        }
    };

    /** Whether the user has given this service access to notifications. */
    public static boolean isEnabled(Context context) {
        // Reads the secure setting that lists the enabled listeners as flattened component names,
        // and looks for this service's name as a substring.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(new ComponentName(context, NotificationService.class).flattenToString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(IntentFactory.ACTION_REQUEST_NOTIFICATIONS);
        filter.addAction(IntentFactory.ACTION_CANCEL_NOTIFICATION);
        registerReceiver(commandReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Posts from packages not in settings are dropped; removals are sent for every package.
        if (LockScreenSettings.getNotificationPackages(this).contains(sbn.getPackageName())) {
            send(IntentFactory.ACTION_NOTIFICATION_POSTED, sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        send(IntentFactory.ACTION_NOTIFICATION_REMOVED, sbn);
    }

    private void send(String action, StatusBarNotification sbn) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(action).setPackage(getPackageName())
                .putExtra(IntentFactory.EXTRA_NOTIFICATION, toDomain(sbn)));
    }

    /**
     * A text message of the default SMS app, with SMS quick reply on and its sender's number
     * known, becomes a ReplyMessageNotification; any other a Notification.
     */
    private BaseNotification toDomain(StatusBarNotification sbn) {
        android.app.Notification posted = sbn.getNotification();
        Bundle extras = posted.extras;
        String phoneNumber = null;
        // Only the first person is examined; a tel: URI gives the number, so tel:5550100 yields
        // 5550100.
        ArrayList<Person> people = extras.getParcelableArrayList(android.app.Notification.EXTRA_PEOPLE_LIST);
        if (people != null && !people.isEmpty() && people.get(0).getUri() != null && people.get(0).getUri().startsWith("tel:")) {
            phoneNumber = people.get(0).getUri().substring(4);
        }
        BaseNotification result;
        // All three must hold: a number was found, the poster is the default SMS app, and SMS
        // quick reply is on.
        if (phoneNumber != null && sbn.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))
                && LockScreenSettings.isSmsQuickReplyEnabled(this)) {
            ReplyMessageNotification message = new ReplyMessageNotification();
            message.phoneNumber = phoneNumber;
            // No icon bitmap is encoded for messages.
            message.imageByteArray = "message".getBytes();
            result = message;
        } else {
            Notification notification = new Notification();
            if (posted.actions != null) {
                // When several actions take remote input, the last one wins, because each match
                // overwrites the one before.
                for (android.app.Notification.Action action : posted.actions) {
                    if (action.getRemoteInputs() != null) {
                        notification.remoteActionPendingIntent = action.actionIntent;
                        notification.remoteInputs = action.getRemoteInputs();
                    }
                }
            }
            // Only the large icon is encoded; without one, the app-icon marker is stored.
            notification.imageByteArray = iconBytes(posted.getLargeIcon());
            result = notification;
        }
        result.key = sbn.getKey();
        result.tag = sbn.getTag();
        result.id = sbn.getId();
        result.pendingIntent = posted.contentIntent;
        result.packageName = sbn.getPackageName();
        result.appName = appName(sbn.getPackageName());
        // An absent or null title or text becomes an empty string, because the default is returned
        // in both cases.
        result.title = String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TITLE, ""));
        result.text = String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TEXT, ""));
        // The post time in milliseconds, which BaseNotification.compareTo uses to sort newest
        // first.
        result.date = sbn.getPostTime();
        // Only VISIBILITY_PUBLIC counts as secure; private and secret notifications get false.
        result.isSecure = posted.visibility == android.app.Notification.VISIBILITY_PUBLIC;
        return result;
    }

    private byte[] iconBytes(Icon icon) {
        Drawable drawable = icon == null ? null : icon.loadDrawable(this);
        // No icon, or an icon that does not load as a BitmapDrawable, yields the app-icon marker.
        if (!(drawable instanceof BitmapDrawable)) {
            return "null".getBytes();
        }
        // PNG ignores the quality value, so the bitmap is stored losslessly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String appName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package falls back to its package name as the shown app name.
            return packageName;
        }
    }
}

/*
 * Robolectric tests for the lock-screen template library: the first-run flag in
 * LockScreenSettings, the newest-first order of notifications, and NotificationService. The
 * service test posts device notifications through the shadow listener and reads what the service
 * broadcast as ACTION_NOTIFICATION_POSTED intents. It then sends a request broadcast and a cancel
 * broadcast, idling the main looper after each so the service's receivers run.
 */
package com.caldano.lockscreentemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.vera.iphone.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunDefaultsAreDueUntilTheStyleIsApplied() {
        // Fresh preferences count as a first run until setStyleApplied(true) is stored.
        assertTrue(LockScreenSettings.isFirstRun(app));
        LockScreenSettings.setStyleApplied(app, true);
        assertFalse(LockScreenSettings.isFirstRun(app));
    }

    @Test
    public void notificationsSortNewestFirst() {
        BaseNotification old = new Notification();
        old.date = 1000;
        // A ReplyMessageNotification is mixed in to show ordering compares dates across
        // BaseNotification subclasses.
        BaseNotification newest = new ReplyMessageNotification();
        newest.date = 3000;
        BaseNotification middle = new Notification();
        middle.date = 2000;
        List<BaseNotification> list = new ArrayList<>(Arrays.asList(old, newest, middle));
        // Trace: dates 1000, 3000, 2000 sort to 3000, 2000, 1000, so the newest comes first.
        Collections.sort(list);
        assertEquals(Arrays.asList(newest, middle, old), list);
    }

    /**
     * Reads every broadcast the app has sent so far in this test, keeps only posted-notification
     * ones and unwraps their Notification extra, so the count grows over the test.
     */
    private List<Notification> posted() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> IntentFactory.ACTION_NOTIFICATION_POSTED.equals(intent.getAction()))
                .map(intent -> (Notification) intent.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION))
                .collect(Collectors.toList());
    }

    @Test
    public void notificationServiceBroadcastsListedNotificationsAndAnswersRequestsAndCancels() {
        // Only the chat package is saved as installed; the test expects notifications from any
        // other package not to be broadcast.
        LockScreenSettings.saveInstalledPackages(app, Set.of("com.example.chat"));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        ShadowNotificationListenerService device = shadowOf(service);
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("open"), 0);
        android.app.Notification chat = new android.app.Notification.Builder(app).setSmallIcon(R.drawable.message)
                .setContentTitle("Anna").setContentText("Hi").setContentIntent(open).build();
        // The shadow returns the key it gives this notification; tag-less, id 7, which the cancel
        // below reuses.
        String key = device.addActiveNotification("com.example.chat", 7, chat);
        device.addActiveNotification("com.example.other", 1, chat);

        service.onNotificationPosted(service.getActiveNotifications()[0]);
        // Both notifications are fed to the service, but only one broadcast is expected, since the
        // other package is not saved.
        service.onNotificationPosted(service.getActiveNotifications()[1]);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Anna", notification.getTitle());
        assertEquals("Hi", notification.text);
        assertEquals(key, notification.key);
        // The content intent is expected to come through as the very same object, not merely an
        // equal one.
        assertSame(open, notification.pendingIntent);

        // A request naming the chat package makes the service broadcast that package's active
        // notification again, the second posted broadcast.
        app.sendBroadcast(IntentFactory.createNotificationRequest(
                new NotificationRequestBundle(new ArrayList<>(List.of("com.example.chat")))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, posted().size());
        assertEquals(key, posted().get(1).key);

        // Cancel by package, null tag, id 7 and key; only the other package's notification stays
        // active.
        app.sendBroadcast(IntentFactory.createCancelIntent("com.example.chat", null, 7, key));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("com.example.other", service.getActiveNotifications()[0].getPackageName());
    }
}

/*
 * Robolectric tests that drive the lock screen end to end. setUp turns the lock on and creates a
 * ViewService, and screenOff() broadcasts ACTION_SCREEN_OFF so that the service adds a RootLayout
 * window, which is read back through the shadow window manager. Tests then act on that window
 * (pages, PIN keypad, notification rows, quick reply, media panel, weather page) and check removed
 * windows, started activities, sent broadcasts and wake locks. Notifications arrive as
 * ACTION_NOTIFICATION_POSTED broadcasts built by notification(). Most steps end with idle(), which
 * advances the main looper 300 ms.
 */
package com.beldezo.ios.main.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.helpers.ads.NotificationAd;
import com.beldezo.ios.helpers.ads.PromotionTest;
import com.beldezo.ios.helpers.ads.service.SynchroniseFirebaseRemoteService;
import com.beldezo.ios.main.receivers.AppUpdateReceiver;
import com.beldezo.ios.main.receivers.BootCompletedReceiver;
import com.beldezo.ios.main.receivers.UserPresentReceiver;
import com.beldezo.ios.main.ui.view.CenterView;
import com.beldezo.ios.main.ui.view.PasswordChecker;
import com.beldezo.ios.main.ui.view.QuickReplyView;
import com.beldezo.ios.main.ui.view.RecoveryEmailDialog;
import com.beldezo.ios.main.ui.view.RootLayout;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.ServiceStarter;
import com.caldano.lockscreentemplate.util.UiFlags;
import com.caldano.owm.service.OpenWeatherMapClient;
import com.caldano.owm.service.RequestReceiverTest;
import com.caldano.owm.service.WeatherService;
import com.example.standin.WeatherServer;
import com.sun.net.httpserver.HttpServer;
import com.vera.iphone.lockscreen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The lock screen as the app runs it: the lock service shows RootLayout over the device's screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * The application Robolectric builds for this test from the manifest; its stored settings
     * start empty in each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ViewService service;

    @Before
    public void setUp() {
        // The lock is turned on before the service exists; the receivers test switches it off
        // itself to check the other case.
        LockScreenSettings.setLockEnabled(app, true);
        // Only created; each test triggers the lock screen through a broadcast or a start command.
        service = Robolectric.buildService(ViewService.class).create().get();
    }

    private static void idle() {
        // Advances the fake clock without any real sleep, so work on background threads is not
        // waited for; weather tests use PromotionTest.waitFor instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Takes any context: the service's window manager holds the lock screen, and the application's
     * holds the quick reply overlay.
     */
    private static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private RootLayout screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Index 0 is the lock screen; a second screen-off returns that same first window.
        return (RootLayout) windows(service).get(0);
    }

    private static LockScreenViewPager pager(RootLayout lockScreen) {
        return lockScreen.findViewById(R.id.l_root_view_pager);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private List<Intent> broadcasts(String action) {
        // Holds every broadcast sent during the test, including those the test sends itself, so it
        // filters by action.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void appStartSetsUpTheLibrariesAndSchedulesTheRemoteConfigAndTheAd() {
        // A non-null client shows the app's startup has already run; nextStartedService then
        // yields starts in order, first the remote config service.
        assertNotNull(OpenWeatherMapClient.get());
        assertEquals(SynchroniseFirebaseRemoteService.class.getName(), RequestReceiverTest.nextStartedService(app).getComponent().getClassName());
        // Startup schedules exactly the alarm checked here, and its saved intent targets
        // NotificationAd.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals(NotificationAd.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        ServiceStarter.getInstance().startLockService(app);
        assertEquals(ViewService.class.getName(), RequestReceiverTest.nextStartedService(app).getComponent().getClassName());
    }

    @Test
    public void lockServiceShowsTheLockScreenAndUnlockRemovesItAndStartsTheChosenIntent() {
        RootLayout lockScreen = screenOff();
        // The window carries the same system UI flags that UiFlags computes.
        assertEquals(UiFlags.getSystemUiFlags(), lockScreen.getSystemUiVisibility());
        // The intent is set first so that unlock() removes the window and then starts it.
        service.setIntentToStart(new Intent("com.example.OPEN"));
        service.unlock();
        assertTrue(windows(service).isEmpty());
        assertEquals("com.example.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        // After an unlock the skip flag is off, so a later user-present event can lock again.
        assertFalse(LockScreenSettings.shouldSkipUserPresentLock(app));

        // EXTRA_LOCK shows the window without a screen event; lock() on a shown screen must not
        // add a second window.
        service.onStartCommand(new Intent().putExtra(ServiceStarter.EXTRA_LOCK, true), 0, 1);
        assertEquals(1, windows(service).size());
        service.lock();
        assertEquals(1, windows(service).size());
        idle();
        ((RootLayout) windows(service).get(0)).launchIntent(new Intent("com.example.LAUNCH")); // no PIN: unlocks
        assertEquals("com.example.LAUNCH", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(windows(service).isEmpty());
        // The wake lock taken here must still be held right afterwards.
        service.acquireWakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Cleared first so a start left over from an earlier call is not counted; the receiver gets an
     * empty intent.
     */
    private boolean startsTheLockService(android.content.BroadcastReceiver receiver) {
        shadowOf(app).clearStartedServices();
        receiver.onReceive(app, new Intent());
        return RequestReceiverTest.nextStartedService(app) != null;
    }

    @Test
    public void receiversStartTheLockServiceOnlyWhenTheyShould() {
        // With the lock on, all three receivers start the service, but with screen-on lock set,
        // user present does not. With the lock off, only boot still starts it.
        assertTrue(startsTheLockService(new BootCompletedReceiver()));
        assertTrue(startsTheLockService(new AppUpdateReceiver()));
        assertTrue(startsTheLockService(new UserPresentReceiver()));
        LockScreenSettings.setScreenOnLock(app, true);
        assertFalse(startsTheLockService(new UserPresentReceiver()));
        LockScreenSettings.setScreenOnLock(app, false);
        LockScreenSettings.setLockEnabled(app, false);
        assertFalse(startsTheLockService(new AppUpdateReceiver()));
        assertFalse(startsTheLockService(new UserPresentReceiver()));
        assertTrue(startsTheLockService(new BootCompletedReceiver()));
    }

    @Test
    public void lockScreenShowsClockHintStatusBarAndRingVolume() {
        // Operator and battery are set before the screen turns off, so the lock screen reads them
        // when it is shown.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Example Mobile");
        // Level 50 of scale 100 gives "50%" and the half-battery icon.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        RootLayout lockScreen = screenOff(); // shown with the battery as it is
        assertEquals("50%", text(lockScreen, R.id.l_root_battery_text_view));
        assertEquals(R.drawable.battery_half, shadowOf(((ImageView) lockScreen.findViewById(R.id.l_root_battery_image_view)).getDrawable()).getCreatedFromResId());
        assertEquals("Example Mobile", text(lockScreen, R.id.l_root_operator_text_view));
        // Hour and minutes with a one- or two-digit hour, such as 9:05 or 21:05.
        assertTrue(text(lockScreen, R.id.v_time_date_hour_text).matches("\\d{1,2}:\\d\\d"));
        assertFalse(text(lockScreen, R.id.v_time_date_date_text).isEmpty());
        assertEquals("slide to unlock", text(lockScreen, R.id.v_center_unlock_text));

        // The volume change alone is not announced; the change notice on Settings.System is what
        // the observer hears, and idle lets the volume layout appear.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.soundVolumeLayout).getVisibility());
    }

    @Test
    public void pagesAreTheUnlockPageTheMainPageAndWeatherAndTheFirstUnlocks() {
        RootLayout lockScreen = screenOff();
        LockScreenViewPager pager = pager(lockScreen);
        // Three pages, starting on the main page at index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Child order in the pager need not match page position, so either child may be the PIN
        // page.
        assertTrue(pager.getChildAt(0) instanceof PasswordChecker || pager.getChildAt(1) instanceof PasswordChecker);
        // Left on the weather page; the next screen-off must bring the pager back to index 1.
        pager.setCurrentItem(2, false);
        screenOff();
        assertEquals(1, pager.getCurrentItem()); // back on the main page, with no PIN too
        // With no PIN set, settling on page 0 unlocks once idle runs the scroll work.
        pager.setCurrentItem(0, false);
        idle();
        assertTrue(windows(service).isEmpty());
    }

    @Test
    public void pinPageUnlocksOnTheRightPinOnlyAndForgotOpensRecovery() {
        // PIN 1234 in IOS_STYLE, saved before the screen turns off so the keypad uses it.
        LockScreenSettings.saveSettings(app, new SecurityInfo("1234", PinStyle.IOS_STYLE));
        RootLayout lockScreen = screenOff();
        pager(lockScreen).showPasswordPage();
        idle();
        // The keypad is found by walking three parents up from the key tagged "1".
        PasswordChecker keypad = (PasswordChecker) ((View) lockScreen.findViewWithTag("1").getParent().getParent()).getParent();
        // The wrong PIN 1235 leaves the window shown and clears the entered dots.
        for (String key : new String[]{"1", "2", "3", "5"}) {
            keypad.findViewWithTag(key).performClick();
        }
        assertEquals(1, windows(service).size());
        assertEquals("", text(keypad, R.id.password_checker_dots));
        // Forgot adds a RecoveryEmailDialog as the keypad's last child; the keys still work, and
        // the right PIN then unlocks.
        keypad.findViewWithTag("forgot").performClick();
        assertTrue(keypad.getChildAt(keypad.getChildCount() - 1) instanceof RecoveryEmailDialog);
        for (String key : new String[]{"1", "2", "3", "4"}) {
            keypad.findViewWithTag(key).performClick();
        }
        assertTrue(windows(service).isEmpty());
    }

    /**
     * Fills the shared fields so each row is told apart by its key; the date sets the list order,
     * newest first.
     */
    private static <T extends BaseNotification> T notification(T notification, String key, PendingIntent open, long date) {
        notification.packageName = "com.example.chat";
        notification.key = key;
        notification.title = "Anna " + key;
        notification.text = "Hi";
        notification.imageByteArray = "null".getBytes();
        notification.pendingIntent = open;
        notification.date = date;
        return notification;
    }

    private RecyclerView post(RootLayout lockScreen, BaseNotification notification) {
        // Delivered as the broadcast the lock screen listens for; idle lets the list bind the new
        // row.
        app.sendBroadcast(new Intent(IntentFactory.ACTION_NOTIFICATION_POSTED).putExtra(IntentFactory.EXTRA_NOTIFICATION, notification));
        idle();
        return lockScreen.findViewById(R.id.v_center_notification_recycler);
    }

    @Test
    public void notificationsAreListedDeletedAndOpenedFromTheirOwnRow() {
        RootLayout lockScreen = screenOff();
        // Showing the lock screen asks for the current notifications exactly once.
        assertEquals(1, broadcasts(IntentFactory.ACTION_REQUEST_NOTIFICATIONS).size());
        CenterView center = (CenterView) lockScreen.findViewById(R.id.v_center_notification_recycler).getParent();
        // Detaching and reattaching the centre view checks that it registers again to hear of new
        // notifications.
        shadowOf(center).callOnDetachedFromWindow();
        shadowOf(center).callOnAttachedToWindow(); // attached again, it still hears of notifications
        // Keys k1 to k3 with dates 1 to 3 and request codes 1 to 3, each opening its own action;
        // row 2 is a ReplyMessageNotification.
        for (int i = 1; i <= 3; i++) {
            BaseNotification row = i == 2 ? new ReplyMessageNotification() : new Notification(); // a text message's row
            post(lockScreen, notification(row, "k" + i, PendingIntent.getActivity(app, i, new Intent("com.example.OPEN" + i), 0), i));
        }
        RecyclerView list = lockScreen.findViewById(R.id.v_center_notification_recycler);
        // Three rows with distinct item ids, ordered newest first, so the list reads k3, k2, k1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(center.hasNotifications());
        assertNotEquals(list.getAdapter().getItemId(0), list.getAdapter().getItemId(1));
        assertEquals("Anna k3", text(list.getChildAt(0), R.id.notification_title_text_view));

        // Position 1 holds k2; deleting it leaves two rows and sends one cancel broadcast carrying
        // k2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.notification_delete).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("k2", broadcasts(IntentFactory.ACTION_CANCEL_NOTIFICATION).get(0).getStringExtra(IntentFactory.EXTRA_KEY));

        // Position 0 holds k3; opening it unlocks, starts OPEN3 and sends the second cancel, for
        // k3.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_open).performClick();
        idle();
        assertTrue(windows(service).isEmpty());
        assertEquals("com.example.OPEN3", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("k3", broadcasts(IntentFactory.ACTION_CANCEL_NOTIFICATION).get(1).getStringExtra(IntentFactory.EXTRA_KEY));
    }

    @Test
    public void aRightSwipeOpensTheRowsNotificationAndCancelsIt() {
        RootLayout lockScreen = screenOff();
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("com.example.SMS"), 0);
        RecyclerView list = post(lockScreen, notification(new ReplyMessageNotification(), "k1", open, 1));
        // Eleven events 20 ms apart at half the row's height, from x 10 to 10 plus the list's
        // width; for a width of 480 each move adds 48.
        float y = list.getChildAt(0).getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 10 + i * list.getWidth() / 10f, y, 0));
        }
        // One second lets the swipe animation end and the open run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(windows(service).isEmpty());
        assertEquals("com.example.SMS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("k1", broadcasts(IntentFactory.ACTION_CANCEL_NOTIFICATION).get(0).getStringExtra(IntentFactory.EXTRA_KEY));
    }

    @Test
    public void quickReplySendsTheReplyAndANewNotificationWakesTheScreen() {
        // Both settings are on before the screen turns off, so the row offers quick reply and its
        // text is hidden.
        LockScreenSettings.setQuickReplyEnabled(app, true);
        LockScreenSettings.setSecureNotificationsEnabled(app, true);
        RootLayout lockScreen = screenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Notification replyable = notification(new Notification(), "k1", null, 1);
        // A broadcast PendingIntent and a single RemoteInput keyed "answer" make the notification
        // replyable.
        replyable.remoteActionPendingIntent = PendingIntent.getBroadcast(app, 0, new Intent("com.example.REPLY"), 0);
        replyable.remoteInputs = new RemoteInput[]{new RemoteInput.Builder("answer").build()};
        RecyclerView list = post(lockScreen, replyable);
        // A posted notification acquires a wake lock, which is still held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        list.getChildAt(0).findViewById(R.id.notification_open).performClick();
        // The overlay is added through the application's window manager, as the last window.
        QuickReplyView overlay = (QuickReplyView) windows(app).get(windows(app).size() - 1);
        // Secure notifications replace the message text with the app's secure-notification string.
        assertEquals(app.getString(R.string.secure_notification_message), text(overlay, R.id.quick_reply_text));
        // The edit field is still empty here, so idle must produce no reply broadcast.
        overlay.findViewById(R.id.quick_reply_send).performClick(); // empty: sends nothing
        idle();
        assertTrue(broadcasts("com.example.REPLY").isEmpty());
        ((TextView) overlay.findViewById(R.id.quick_reply_edit)).setText("On my way");
        overlay.findViewById(R.id.quick_reply_send).performClick();
        idle();
        Intent reply = broadcasts("com.example.REPLY").get(0);
        // The typed text comes back under the RemoteInput key "answer".
        assertEquals("On my way", RemoteInput.getResultsFromIntent(reply).getCharSequence("answer").toString());
    }

    @Test
    public void playingMusicShowsItsArtworkAsWallpaperAndThePanelLocksPaging() {
        RootLayout lockScreen = screenOff();
        // A session controller with a title, album art and a playing state, registered with the
        // session manager so the lock screen finds it.
        MediaController controller = new MediaSession(app, "test").getController();
        Bitmap art = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art).build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        idle();
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.remote_music_controller_view).getVisibility());
        // assertSame shows the wallpaper uses the very bitmap from the metadata, not a copy.
        assertSame(art, ((BitmapDrawable) ((ImageView) lockScreen.findViewById(R.id.l_root_wallpaper_image_view)).getDrawable()).getBitmap());

        View anchor = lockScreen.findViewById(R.id.v_center_sliding_anchor);
        // Dragging to part 0 moves the panel to the top, expanding it; the tint becomes visible
        // and the pager refuses touches.
        drag(anchor, 0); // collapsed straight to expanded
        assertTrue(lockScreen.findViewById(R.id.v_center_tint_view).getAlpha() > 0);
        MotionEvent swipe = MotionEvent.obtain(0, 3, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager(lockScreen).onTouchEvent(swipe));
        View center = (View) anchor.getParent().getParent();
        // After a down event at half the centre view's height, and idle, the pager accepts touches
        // again.
        center.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_DOWN, 100, center.getHeight() / 2f, 0));
        idle();
        assertTrue(pager(lockScreen).onTouchEvent(swipe));

        // Part 0.5 leaves the panel anchored halfway.
        drag(anchor, 0.5f); // anchored: the panel takes the touches on it, the list beneath gets none
        boolean[] listTouched = {false};
        lockScreen.findViewById(R.id.v_center_notification_recycler).setOnTouchListener((v, event) -> listTouched[0] = true);
        center.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_DOWN, 100, center.getHeight() * 0.75f, 0));
        assertFalse(listTouched[0]);
    }

    /**
     * Down at the anchor's screen position, then a move and an up at its y scaled by part; an
     * anchor at y 800 with part 0.5 ends at 400, and part 0 ends at the top of the screen.
     */
    private static void drag(View anchor, float part) {
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        anchor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        anchor.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, at[0], at[1] * part, 0));
        anchor.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, at[0], at[1] * part, 0));
        idle();
    }

    @Test
    public void weatherPageShowsTheChosenCitysWeatherAndAnOpenedAdUnlocks() throws Exception {
        // The city is set before the screen turns off, so the request the lock screen starts asks
        // for Paris.
        OpenWeatherMapClient.get().setCity("Paris");
        HttpServer server = WeatherServer.start(new File("stubs/owm/cities.json"), 80);
        try {
            // Cleared so that nextStartedService returns the weather request, not an earlier
            // start.
            shadowOf(app).clearStartedServices();
            RootLayout lockScreen = screenOff();
            Intent request = RequestReceiverTest.nextStartedService(app);
            assertEquals(WeatherService.class.getName(), request.getComponent().getClassName());
            // Started services are not run automatically, so the request is run by hand against
            // the server on port 80.
            Robolectric.buildService(WeatherService.class, request).create().startCommand(0, 1);
            // The first child of the right page's layout holds the weather, and its first TextView
            // shows the city name.
            ViewGroup weather = (ViewGroup) ((ViewGroup) lockScreen.findViewById(R.id.right_view_linear)).getChildAt(0);
            PromotionTest.waitFor(() -> ((TextView) weather.getChildAt(0)).getText().toString().equals("Paris"));
            View ad = lockScreen.findViewById(R.id.adView);
            assertEquals(View.VISIBLE, ad.getVisibility());
            // Tapping the visible ad removes the lock screen window.
            ad.performClick();
            assertTrue(windows(service).isEmpty());
        } finally {
            server.stop(0);
        }
    }
}

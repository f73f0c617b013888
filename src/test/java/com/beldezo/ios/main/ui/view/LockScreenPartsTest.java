/*
 * Robolectric tests for lock-screen views: the notification list adapter, the clock, the PIN
 * keypad key and the PIN recovery dialog. Each test builds its view directly on the Robolectric
 * application and seeds LockScreenSettings first where the view reads it. Posted work does not run
 * on its own, so the tests advance the main looper by hand with idle or idleFor before reading
 * back bound text, visibility or pixels. The notification and boundTitle helpers feed and read the
 * adapter, while dialog and sentResult prepare and read the recovery dialog.
 */
package com.beldezo.ios.main.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beldezo.ios.helpers.ads.PromotionTest;
import com.beldezo.ios.main.ui.notifications.NotificationAdapter;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.example.standin.MakerServer;
import com.vera.iphone.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.regex.Pattern;

/** The rules of the lock screen's parts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenPartsTest {
    /**
     * Robolectric's application for the current test; LockScreenSettings values written through it
     * are what the views under test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a notification with only the fields these tests vary (package, key, title, date); the
     * image bytes are plain text rather than an encoded picture, unlike the PNG used in
     * aReboundRowShowsItsOwnActionAndIcon.
     */
    private static Notification notification(String packageName, String key, String title, long date) {
        Notification notification = new Notification();
        notification.packageName = packageName;
        notification.key = key;
        notification.title = title;
        notification.date = date;
        notification.imageByteArray = "null".getBytes();
        return notification;
    }

    /**
     * Binds a brand-new holder of view type 0 at the given position and returns its title text, so
     * one position's result never depends on an earlier bind.
     */
    private String boundTitle(NotificationAdapter adapter, int position) {
        NotificationAdapter.NotificationViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.notification_title_text_view)).getText().toString();
    }

    @Test
    public void notificationListAddsReplacesByKeyRemovesAndSortsNewestFirst() {
        NotificationAdapter adapter = new NotificationAdapter(app, null);
        // A one-element array so the anonymous observer can add to the count; a plain local int
        // could not be changed from inside it.
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        // Trace: a1 at 1000, then b1 at 3000, then a1 again at 2000 with a new title, then a2 at
        // 500; the repeated key a1 replaces its row, so three rows remain and only three inserts
        // are reported.
        adapter.addNotification(notification("com.example.a", "a1", "old", 1000));
        adapter.addNotification(notification("com.example.b", "b1", "new", 3000));
        adapter.addNotification(notification("com.example.a", "a1", "old, edited", 2000));
        adapter.addNotification(notification("com.example.a", "a2", "other", 500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, inserted[0]); // told at once, before the sort
        // Advancing the clock 300 ms lets the delayed reordering run; afterwards the rows go
        // newest first: b1 (3000) "new", a1 (2000) "old, edited", a2 (500) "other".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, adapter.getItemCount());
        assertEquals("new", boundTitle(adapter, 0));
        assertEquals("old, edited", boundTitle(adapter, 1));
        assertEquals("other", boundTitle(adapter, 2));

        adapter.removeNotification(notification("com.example.a", "a1", "", 0));
        // The package here differs from the one a2 was added with, yet the count drops to 2, so
        // removal is expected to match on key alone.
        adapter.removeNotification(notification("com.example.c", "a2", "", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        // After both removals only "new" and "other" remain, in positions 0 and 1.
        assertEquals("other", boundTitle(adapter, 1));
    }

    @Test
    public void aReboundRowShowsItsOwnActionAndIcon() {
        NotificationAdapter adapter = new NotificationAdapter(app, null);
        Notification replyable = notification("com.example.a", "a1", "reply", 2000);
        // Gives this row a remote action so its bound state differs from the plain row's;
        // FLAG_IMMUTABLE is required when creating PendingIntents on recent Android versions.
        replyable.remoteActionPendingIntent = PendingIntent.getBroadcast(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2×2 PNG, so this row has image bytes that decode to a bitmap.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        replyable.imageByteArray = png.toByteArray();
        adapter.addNotification(replyable);
        adapter.addNotification(notification("com.example.b", "b1", "plain", 1000));
        // After the delayed sort the replyable row (date 2000) is position 0 and the plain row
        // (1000) is position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        NotificationAdapter.NotificationViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        // Rebinding the same holder to the plain row must undo everything the first bind set: the
        // button goes back to "Open" and the square icon shows while the circular one is hidden.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Open", holder.openButton.getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.notification_icon_image_view).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.notification_icon_image_view_circle).getVisibility());
    }

    @Test
    public void clockShowsAmPmOnlyIn12HourMode() {
        LockScreenSettings.set24HourFormat(app, true);
        // Built after the setting is written; a fresh view is built again at the next step, once
        // the setting has changed.
        TimeDateView clock = new TimeDateView(app);
        clock.refreshTime();
        TextView hour = clock.findViewById(R.id.v_time_date_hour_text);
        // In 24-hour mode the hour text is one or two digits, a colon and two digits, and the
        // AM/PM view is removed from layout entirely.
        assertTrue(Pattern.matches("\\d{1,2}:\\d\\d", hour.getText()));
        assertEquals(View.GONE, clock.findViewById(R.id.v_time_date_pmam_text).getVisibility());

        LockScreenSettings.set24HourFormat(app, false);
        clock = new TimeDateView(app);
        clock.refreshTime();
        TextView amPm = clock.findViewById(R.id.v_time_date_pmam_text);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        assertTrue(Pattern.matches("AM|PM", amPm.getText()));
    }

    /**
     * Renders one keypad key to a 100×100 bitmap; the label attribute is added only when given,
     * while the back-button flag is always set as "true" or "false".
     */
    private Bitmap drawKey(String label, boolean backButton) {
        Robolectric.AttributeSetBuilder attributes = Robolectric.buildAttributeSet();
        if (label != null) {
            attributes.addAttribute(R.attr.numberLabel, label);
        }
        attributes.addAttribute(R.attr.numberBackButton, Boolean.toString(backButton));
        NumberImageView key = new NumberImageView(app, attributes.build());
        // Measure and layout come first because an unlaid-out view has zero width and height and
        // would draw nothing into the bitmap.
        key.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        key.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void keyDrawsItsLabelOrTheBackArrow() {
        // The class's NATIVE graphics mode makes Robolectric render real pixels, so sameAs
        // compares what each key actually drew: blank, a label and the back arrow must all differ.
        Bitmap blank = drawKey(null, false);
        Bitmap label = drawKey("1", false);
        Bitmap back = drawKey(null, true);
        assertFalse(blank.sameAs(label));
        assertFalse(blank.sameAs(back));
        assertFalse(label.sameAs(back));
        // Carries no assertion; it passes as long as the touch handler does not throw for a key
        // built with no attribute set.
        new NumberImageView(app).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // one made in code
    }

    /**
     * The recovery address is stored before the dialog is built; the PIN "1234" is what the sent
     * form must later carry.
     */
    private RecoveryEmailDialog dialog() {
        LockScreenSettings.setRecoveryEmail(app, "johndoe@example.com");
        RecoveryEmailDialog dialog = new RecoveryEmailDialog(app);
        dialog.setSecurityInfo(new SecurityInfo("1234", PinStyle.IOS_STYLE));
        return dialog;
    }

    private static String sentResult(RecoveryEmailDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.recovery_email_dialog_sent_result)).getText().toString();
    }

    @Test
    public void recoveryDialogMasksTheAddressAndSendsAtMostOnceInFiveMinutes() throws Exception {
        // Local HTTP server on port 80 that records the forms posted to each path; it is stopped
        // in finally so the port is freed even when an assertion fails.
        MakerServer mailServer = new MakerServer(80);
        try {
            // Last send one minute ago falls inside the five-minute window, so confirming must not
            // send.
            LockScreenSettings.setLastPinSentTime(app, System.currentTimeMillis() - 60 * 1000);
            RecoveryEmailDialog dialog = dialog();
            // Masking trace: the seven-letter local part keeps its first two letters and shows
            // five asterisks, and the domain is kept whole.
            assertEquals("jo*****@example.com", ((TextView) dialog.findViewById(R.id.recovery_email_dialog_email2send)).getText().toString());
            dialog.findViewById(R.id.recovery_email_dialog_confirm_button).performClick();
            // Child 2 of the flipper is the result page, shown even though nothing is sent.
            assertEquals(2, ((ViewFlipper) dialog.findViewById(R.id.recovery_email_dialog_viewfliper)).getDisplayedChild());
            assertTrue(sentResult(dialog).startsWith("Pin code was successfully send a minute ago"));
            // Proves the window held: no form reached the send path.
            assertTrue(mailServer.getForms("/lockscreen/sendpin.php").isEmpty());

            // Six minutes ago is past the five-minute window, so this confirm must send.
            LockScreenSettings.setLastPinSentTime(app, System.currentTimeMillis() - 6 * 60 * 1000);
            RecoveryEmailDialog later = dialog();
            later.findViewById(R.id.recovery_email_dialog_confirm_button).performClick();
            // Waits for the result text instead of asserting at once, because the send completes
            // after performClick returns.
            PromotionTest.waitFor(() -> sentResult(later).equals("Pin code successfully send"));
            assertEquals("johndoe@example.com", mailServer.getForms("/lockscreen/sendpin.php").get(0).get("email"));
            assertEquals("1234", mailServer.getForms("/lockscreen/sendpin.php").get(0).get("pin"));
            // A successful send stores the current time as the last send, restarting the window.
            assertTrue(System.currentTimeMillis() - LockScreenSettings.getLastPinSentTime(app) < 60 * 1000);
        } finally {
            mailServer.stop();
        }
    }
}

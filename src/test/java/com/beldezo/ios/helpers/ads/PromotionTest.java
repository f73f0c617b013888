/*
 * Robolectric tests for the promotion activities, the notification ad receiver and the remote
 * config service. Each test serves either stubs/promo or a temporary folder through PromoServer on
 * port 80, or runs with no server at all to exercise the failure path. serve() keeps the latest
 * server in a field, and the @After method stops that one. waitFor() is public and shared with
 * LockScreenTest: it alternates real sleeps with advancing the main looper until a condition
 * holds. Outcomes are read through shadows: the next started activity's data URI, the latest toast
 * and the posted notifications.
 */
package com.beldezo.ios.helpers.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.helpers.ads.service.SynchroniseFirebaseRemoteService;
import com.example.standin.PromoServer;
import com.sun.net.httpserver.HttpServer;
import com.vera.iphone.lockscreen.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The promotion screens and receivers against the stand-in promotion server (stubs/promo). */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * A fresh empty directory for each test; tests write files under it to serve their own
     * answers.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds only the most recent server; a test that serves twice must stop the earlier one
     * itself.
     */
    private HttpServer server;

    private void serve(File root) throws Exception {
        server = PromoServer.start(root, 80);
    }

    @After
    public void stopServer() {
        // Null when the test never served anything.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Sleeping lets background threads make progress, while idleFor runs the main-thread work they
     * post. Each round costs 10 ms of each, so the ten-second deadline allows about a thousand
     * rounds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // advances the clock too, for delayed messages such as Picasso's batched results
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked again after the loop so that timing out fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls in a row see two
     * different starts.
     */
    private static Uri startedData(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void otherAppsListsTheServersAppsSwitchesToGridAndOpensTheStore() throws Exception {
        serve(new File("stubs/promo"));
        OtherAppsActivity activity = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The click listener is part of the wait so that performClick below has something to run
        // once the rows exist.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(0).hasOnClickListeners());

        View row = list.getChildAt(0);
        assertEquals("Weather Widget", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Forecast on your home screen", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        row.performClick();
        // The store link is built from the row's package name, here com.example.weather.
        assertEquals(Uri.parse("market://details?id=com.example.weather"), startedData(activity));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        Drawable listIcon = menu.findItem(R.id.action_list_to_grid).getIcon();
        // Runs the menu item as a tap would; a span count of 2 and a different icon object both
        // show the switch to the grid.
        menu.performIdentifierAction(R.id.action_list_to_grid, 0);
        assertEquals(2, activity.layoutManager.getSpanCount());
        assertNotSame(listIcon, menu.findItem(R.id.action_list_to_grid).getIcon());
    }

    @Test
    public void otherAppsToastsAndFinishesWhenTheCallFailsAndOpensAnAppWithoutItsIcon() throws Exception {
        // No server is running yet, so the call fails and the activity shows the toast and
        // finishes.
        OtherAppsActivity activity = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals("Check Internet connection.", ShadowToast.getTextOfLatestToast());
        // The empty folder has no files, so every request gets 404; the activity still finishes.
        serve(folder.getRoot()); // answers 404
        OtherAppsActivity notFound = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        waitFor(notFound::isFinishing);

        // newFolder creates promo.example/inzynierka/ads under the served root, and the server,
        // which is still running, now answers otherapps.php with this one-item list. The icon host
        // is never served, so the row must still open the store even though its image does not
        // load.
        Files.writeString(new File(folder.newFolder("promo.example", "inzynierka", "ads"), "otherapps.php").toPath(),
                "[{\"title\": \"t\", \"iconUrl\": \"http://images.example/none.png\", \"packageName\": \"com.example.none\"}]");
        OtherAppsActivity noIcon = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        RecyclerView list = noIcon.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.none"), startedData(noIcon));
    }

    @Test
    public void otherLockersPagesTheImagesLoadsTheNextAndSelectsTheShownLocker() throws Exception {
        serve(new File("stubs/promo"));
        OtherLockersActivity activity = Robolectric.buildActivity(OtherLockersActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.dialog_android_pager);
        // The adapter is set only after the answer arrives; the child check waits for the first
        // page to be laid out.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());

        // Moving to the last of the two pages makes the activity load one more, so the count
        // becomes 3.
        pager.setCurrentItem(1, true);
        waitFor(() -> pager.getAdapter().getCount() == 3);

        // Select opens the store for the page now shown, index 1, whose package is
        // com.example.locker2.
        activity.findViewById(R.id.dialog_android_btn_select).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.locker2"), startedData(activity));
    }

    @Test
    public void interstitialShowsTheImageOpensTheStoreOnATapAndCloses() throws Exception {
        // A 4 by 3 PNG written locally and passed as a file URI in "img", so no server is needed;
        // "src" carries the package the tap opens.
        File image = folder.newFile("ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("img", image.toURI().toString()).putExtra("src", "com.example.app");
        Interstitial activity = Robolectric.buildActivity(Interstitial.class, intent).setup().get();
        ImageView adView = activity.findViewById(R.id.ivinterstitialad);
        waitFor(() -> adView.getDrawable() != null);
        // Width 4 proves the file itself was decoded, not a placeholder.
        assertEquals(4, ((BitmapDrawable) adView.getDrawable()).getBitmap().getWidth());

        adView.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.app"), startedData(activity));
        assertTrue(activity.isFinishing());

        // recreate() rebuilds the activity as a rotation would; the new instance must set its tap
        // listener again.
        Interstitial rotated = Robolectric.buildActivity(Interstitial.class, intent).setup().recreate().get();
        ImageView rotatedAd = rotated.findViewById(R.id.ivinterstitialad);
        waitFor(rotatedAd::hasOnClickListeners);
        rotatedAd.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.app"), startedData(rotated));

        // A third instance, used only for the exit button, which finishes without opening
        // anything.
        Interstitial other = Robolectric.buildActivity(Interstitial.class, intent).setup().get();
        other.findViewById(R.id.ivexit).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Calls onReceive directly with a hand-built PendingResult so that the receiver's asynchronous
     * path has a result to take and finish. It waits for that finish, then returns every
     * notification posted so far in the test, so repeated calls accumulate.
     */
    private static List<Notification> notificationsAfterAlarm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationAd receiver = new NotificationAd();
        // A bare result with zero codes and null data and extras; only its completion is observed.
        BroadcastReceiver.PendingResult broadcast = new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0);
        receiver.setPendingResult(broadcast);
        receiver.onReceive(context, new Intent(context, NotificationAd.class));
        // the request runs off the main thread, which finishes the broadcast when done
        ((ShadowBroadcastPendingResult) Shadow.extract(broadcast)).getFuture().get(10, TimeUnit.SECONDS);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notificationAdPostsTheChosenIconThatOpensTheStore() throws Exception {
        serve(new File("stubs/promo"));
        List<Notification> posted = notificationsAfterAlarm();
        // The stub's answer yields exactly one notification whose icon, title, text and store link
        // all come from it.
        assertEquals(1, posted.size());
        assertEquals(R.drawable.ad3, posted.get(0).icon);
        assertEquals("Fingerprint lock", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Try the fingerprint lock screen", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("market://details?id=com.example.fingerprint"),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getData());
    }

    @Test
    public void notificationAdPostsNothingWhenOffInstalledOrUnreachable() throws Exception {
        // No server at all: the request fails and nothing is posted.
        assertTrue(notificationsAfterAlarm().isEmpty());

        // A served answer with "on" set to 0 must post nothing even though every other field is
        // filled in.
        File off = folder.newFolder("promo.example", "inzynierka", "ads");
        Files.writeString(new File(off, "notification.php").toPath(),
                "{\"on\": 0, \"title\": \"t\", \"text\": \"some text\", \"text_2\": \"\", \"icon\": \"ad1\", \"url\": \"com.example.fingerprint\"}");
        serve(folder.getRoot());
        assertTrue(notificationsAfterAlarm().isEmpty());
        // Stopped here because serve below replaces the field, and @After stops only the latest
        // server.
        server.stop(0);

        // With the promoted package installed, the full stubs/promo answer must still post
        // nothing.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.fingerprint";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        serve(new File("stubs/promo"));
        assertTrue(notificationsAfterAlarm().isEmpty());
    }

    @Test
    public void remoteConfigServiceFetchesAndStopsItself() throws Exception {
        // startCommand(0, 1) starts the service; idle() runs its posted main-thread work, after
        // which it has stopped itself.
        SynchroniseFirebaseRemoteService service = Robolectric.buildService(SynchroniseFirebaseRemoteService.class)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

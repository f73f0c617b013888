/*
 * Opens each settings sub-screen on its own under Robolectric, drives it through its real views,
 * and checks what the screen writes to LockScreenSettings, AppSettings, OpenWeatherMapClient or
 * FeedbackStorage, or which screen it starts next. The static helpers do the driving: open builds
 * a fully set-up activity, views walks the window's view tree to collect widgets of one class,
 * view picks one of them by its position in that walk, type clicks keys found by tag, and
 * startedAfter reads the next started intent. Each test expects to begin with nothing stored, as
 * the null PIN check shows.
 */
package com.beldezo.ios.main.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.beldezo.ios.feedback.FeedbackActivity;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.ui.settings.weather.WeatherActivity;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.owm.service.OpenWeatherMapClient;
import com.caldano.owm.service.RequestType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screens that the settings rows open, each started as SettingsActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The application of the current test; the screens write their settings through it and the
     * assertions read them back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Whatever the intent carries, its target is set to the given class. The activity is then
     * taken through setup, so its views exist and are clickable before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Walks the tree depth first, parent before children, so results come in layout order. For
     * example, two switches in one layout come back as index 0 and index 1 in the order they are
     * declared.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A match stops the walk at that view, so a matching widget nested inside another matching
        // widget is never returned.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The index counts matches across the whole window. A new widget of the same class earlier in
     * a layout shifts every later index, and an index past the end throws
     * IndexOutOfBoundsException.
     */
    private static <T extends View> T view(Activity activity, Class<T> type, int index) {
        return views(activity.getWindow().getDecorView(), type).get(index);
    }

    /**
     * Each character must equal the tag of a view on the screen, such as a PIN pad key. A
     * character with no tagged view gives null from findViewWithTag, and the click then throws.
     */
    private static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            activity.getWindow().getDecorView().findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    /**
     * Explicit intents give their target class name and others give their data URI. Reading takes
     * the intent off the shadow's queue, and if nothing was started the dereference throws.
     */
    private String startedAfter(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getData().toString();
    }

    @Test
    public void pinIsStoredOnlyWhenTypedTwiceTheSame() {
        PinActivity pin = open(PinActivity.class, new Intent());
        // The eight digits are two rounds of four. 1234 followed by 1235 do not match, so a toast
        // appears and nothing is stored.
        type(pin, "12341235");
        assertEquals("The PINs do not match", ShadowToast.getTextOfLatestToast());
        assertNull(LockScreenSettings.getSecurityInfo(app).getPassword());
        // 1234 typed twice stores that PIN and ends the screen with RESULT_OK.
        type(pin, "12341234");
        assertEquals("1234", LockScreenSettings.getSecurityInfo(app).getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void settingsScreensStoreWhatTheyChange() {
        Activity keypad = open(KeypadStyleActivity.class, new Intent());
        // On this screen, compound button 1 selects the dark keypad style and button 0 the iOS
        // style. Choosing one unchecks the other.
        view(keypad, CompoundButton.class, 1).performClick();
        assertEquals(PinStyle.DARK_STYLE, LockScreenSettings.getSecurityInfo(app).getPinStyleType());
        view(keypad, CompoundButton.class, 0).performClick();
        assertEquals(PinStyle.IOS_STYLE, LockScreenSettings.getSecurityInfo(app).getPinStyleType());
        assertFalse(view(keypad, CompoundButton.class, 1).isChecked());

        view(open(IntruderSelfieSettings.class, new Intent()), CompoundButton.class, 0).performClick();
        assertTrue(AppSettings.getInstance().isIntruderSelfieEnabled());

        view(open(QuickReplySettings.class, new Intent()), CompoundButton.class, 1).performClick();
        assertTrue(LockScreenSettings.isSmsQuickReplyEnabled(app));

        // Records only this app as installed, so the notification screen has a single package for
        // its second switch to turn off, which leaves the allowed set empty. The first switch
        // turns on secure notifications.
        LockScreenSettings.saveInstalledPackages(app, java.util.Set.of(app.getPackageName()));
        Activity notifications = open(NotificationSettingsActivity.class, new Intent());
        view(notifications, CompoundButton.class, 0).performClick();
        view(notifications, CompoundButton.class, 1).performClick();
        assertTrue(LockScreenSettings.isSecureNotificationsEnabled(app));
        assertTrue(LockScreenSettings.getNotificationPackages(app).isEmpty());

        // Seeds a cached weather and asks once for request permission, so the asserts below can
        // show that saving a new city resets both.
        OpenWeatherMapClient.get().setWeather("{\"name\": \"London\"}");
        OpenWeatherMapClient.get().getPermissionForRequest(RequestType.WEATHER_REQUEST);
        Activity weather = open(WeatherActivity.class, new Intent());
        // Switch 0 turns weather off. Button 1, not button 0, is the one that saves the typed
        // city.
        view(weather, CompoundButton.class, 0).performClick();
        view(weather, EditText.class, 0).setText("Paris");
        view(weather, android.widget.Button.class, 1).performClick();
        assertFalse(OpenWeatherMapClient.get().isWeatherEnabled());
        assertEquals("Paris", OpenWeatherMapClient.get().getCity());
        assertEquals("", OpenWeatherMapClient.get().getWeather()); // the next lock asks for Paris
        assertTrue(OpenWeatherMapClient.get().getPermissionForRequest(RequestType.WEATHER_REQUEST));
    }

    @Test
    public void recoveryEmailRefusesAnInvalidAddress() {
        // An address that fails validation only toasts and stores nothing. A well-formed one typed
        // into the same screen instance is saved.
        Activity screen = open(RecoveryEmail.class, new Intent());
        view(screen, EditText.class, 0).setText("not an address");
        view(screen, android.widget.Button.class, 0).performClick();
        assertEquals("Invalid e-mail", ShadowToast.getTextOfLatestToast());
        assertEquals("", LockScreenSettings.getRecoveryEmail(app));
        view(screen, EditText.class, 0).setText("me@example.com");
        view(screen, android.widget.Button.class, 0).performClick();
        assertEquals("me@example.com", LockScreenSettings.getRecoveryEmail(app));
    }

    @Test
    public void wallpaperChoiceIsStoredAndAPremiumOneNeedsPremium() {
        // The extra selects which wallpaper set the screen lists. Without premium, tapping a
        // premium image starts InAppBilling instead of storing the choice.
        Activity premium = open(PreloadedWallpapersActivity.class, new Intent().putExtra("wallpaper.resource", WallpaperSource.PREMIUM));
        view(premium, android.widget.ImageView.class, 0).performClick();
        assertEquals(InAppBilling.class.getName(), startedAfter(premium));

        // A standard choice is stored as an android.resource URI. A blurred copy is written to a
        // file, and the screen returns RESULT_OK.
        Activity standard = open(PreloadedWallpapersActivity.class, new Intent().putExtra("wallpaper.resource", WallpaperSource.STANDARD));
        view(standard, android.widget.ImageView.class, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(standard).getResultCode());
        assertTrue(LockScreenSettings.getWallpaperPath(app).startsWith("android.resource://"));
        assertTrue(LockScreenSettings.getBlurredWallpaperPath(app).startsWith("file:"));
    }

    @Test
    public void premiumIsBoughtOnlyThroughBilling() {
        Activity billing = open(InAppBilling.class, new Intent());
        // Billing reports itself unavailable here, so the buy button only toasts and premium stays
        // off.
        view(billing, android.widget.Button.class, 0).performClick();
        assertFalse(AppSettings.getInstance().isPremium());
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());

        // A purchase recorded through BillingHelper is picked up the next time InAppBilling is
        // opened, with no tap needed.
        BillingHelper.recordPurchase(app, "premium");
        open(InAppBilling.class, new Intent());
        assertTrue(AppSettings.getInstance().isPremium());
    }

    @Test
    public void rateOpensTheStoreAndMarksRatedFeedbackOpensFeedbackLaterCloses() {
        // On a fresh screen each time: button 0 opens the store page for this package and marks
        // the app rated, button 1 opens FeedbackActivity, and button 2 only finishes.
        Activity rate = open(RateActivity.class, new Intent());
        view(rate, android.widget.Button.class, 0).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()).toString(), startedAfter(rate));
        assertTrue(FeedbackStorage.isRated(app));

        rate = open(RateActivity.class, new Intent());
        view(rate, android.widget.Button.class, 1).performClick();
        assertEquals(FeedbackActivity.class.getName(), startedAfter(rate));

        rate = open(RateActivity.class, new Intent());
        view(rate, android.widget.Button.class, 2).performClick();
        assertTrue(rate.isFinishing());
    }
}

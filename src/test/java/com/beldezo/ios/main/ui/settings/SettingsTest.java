/*
 * Drives SettingsActivity as a first-time user would, tapping rows and switches and answering its
 * dialogs. It then checks the stored settings, which rows are visible, and which screen or system
 * action each tap starts; the last test does the same for FeedbackActivity and its saved draft.
 * The helpers share one pattern: act on a view, idle the main looper so posted work and dialogs
 * run, then read the outcome from the shadow activity or the latest dialog. Before every test, the
 * app's package is given a signature, ahead of any activity being built.
 */
package com.beldezo.ios.main.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.feedback.FeedbackActivity;
import com.beldezo.ios.feedback.FeedbackMessage;
import com.beldezo.ios.helpers.ads.OtherAppsActivity;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.helpers.ads.PromotionTest;
import com.beldezo.ios.main.permissions.PermissionType;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.ui.settings.weather.WeatherActivity;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.example.standin.MakerServer;
import com.rm.rmswitch.RMSwitch;
import com.vera.iphone.lockscreen.R;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings screen and feedback, as a new user uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The current test's application, whose stored settings each assertion reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every SettingsActivity built afterwards sees a signed package.
     */
    @Before
    public void signTheApp() {
        // an installed app is signed; Robolectric's package has no signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("00")};
    }

    /**
     * Each call builds a new SettingsActivity and takes it through setup, so it shows whatever is
     * stored at that moment. Tests call it again after changing storage to see the new state.
     */
    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the view; gives the class or data of the screen it started, or null. */
    private static String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs anything the click posted to the main looper, so a screen started that way
        // is already recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        // Explicit intents yield their class name; implicit ones yield their action, which is how
        // system settings screens and the permission request show up. The intent is consumed, so
        // the next tap sees only its own start.
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    private static boolean checked(Activity activity, int id) {
        // The cast requires the id to name an RMSwitch itself, not the row around it.
        return ((RMSwitch) activity.findViewById(id)).isChecked();
    }

    private static MaterialDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null if no dialog has been shown. The cast throws if the latest dialog is not a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(MaterialDialog dialog, int which) {
        // The dialog's list has no size in the test. It is measured and laid out into a 500 by
        // 2000 box; without that, findViewHolderForAdapterPosition finds no holder and the click
        // throws.
        RecyclerView items = dialog.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 500, 2000);
        items.findViewHolderForAdapterPosition(which).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstOpeningAppliesTheDefaultsOnceAndShowsTheStoredSettings() {
        SettingsActivity activity = settings();
        // Building the screen once applies the defaults: the first-run flag is cleared, the lock
        // is off, the iOS keypad style is set, this app may notify, and one ViewService start is
        // recorded.
        assertFalse(LockScreenSettings.isFirstRun(app));
        assertFalse(LockScreenSettings.isLockScreenEnabled(app));
        assertEquals(PinStyle.IOS_STYLE, LockScreenSettings.getSecurityInfo(app).getPinStyleType());
        assertTrue(LockScreenSettings.getNotificationPackages(app).contains(app.getPackageName()));
        assertEquals(1, shadowOf(app).getAllStartedServices().stream().filter(s -> s.getComponent() != null && s.getComponent().getClassName().endsWith("ViewService")).count());
        assertFalse(checked(activity, R.id.settings_lockscreen_active_switch));
        assertEquals("Off", ((TextView) activity.findViewById(R.id.settings_notifications_indicator)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_settings_upgrade_premium).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_more_security_options).getVisibility());

        // The later openings check that stored state wins over defaults. An enabled lock stays on,
        // and a recorded purchase hides both the upgrade row and the ad banner.
        LockScreenSettings.setLockEnabled(app, true);
        settings();
        assertTrue(LockScreenSettings.isLockScreenEnabled(app));

        BillingHelper.recordPurchase(app, "premium");
        assertEquals(View.GONE, settings().findViewById(R.id.activity_settings_upgrade_premium).getVisibility());
        assertTrue(AppSettings.getInstance().isPremium());
        assertEquals(View.GONE, settings().findViewById(R.id.home_ad_settings_banner).getVisibility());
    }

    @Test
    public void lockScreenAndVibrationTurnOnAndOffByRowAndSwitch() {
        SettingsActivity activity = settings();
        // The row and its switch toggle the same setting, and the switch follows the stored value.
        // Tapping the row turns it on and tapping the switch turns it off.
        tap(activity, R.id.settings_lockscreen_active_layout);
        assertTrue(LockScreenSettings.isLockScreenEnabled(app));
        assertTrue(checked(activity, R.id.settings_lockscreen_active_switch));
        tap(activity, R.id.settings_lockscreen_active_switch);
        assertFalse(LockScreenSettings.isLockScreenEnabled(app));
        tap(activity, R.id.settings_enable_vibration);
        assertTrue(AppSettings.getInstance().isVibrationEnabled());
        tap(activity, R.id.settings_enable_vibration_switch);
        assertFalse(AppSettings.getInstance().isVibrationEnabled());
    }

    @Test
    public void pinRowsOpenThePinScreenOrRemoveThePinAndShowTheSecurityRows() {
        SettingsActivity activity = settings();
        // With no PIN stored, both the row and its switch open PinActivity, and the extra security
        // rows stay hidden.
        assertEquals(PinActivity.class.getName(), tap(activity, R.id.settings_enable_pin_layout));
        assertEquals(PinActivity.class.getName(), tap(activity, R.id.settings_enable_pin_switch));
        // Storing a PIN directly and reopening the screen shows the extra rows, each of which
        // opens its own screen.
        LockScreenSettings.saveSettings(app, new SecurityInfo("1234", PinStyle.IOS_STYLE));
        activity = settings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_more_security_options).getVisibility());
        assertEquals(PinActivity.class.getName(), tap(activity, R.id.settings_change_pin_layout));
        assertEquals(KeypadStyleActivity.class.getName(), tap(activity, R.id.settings_change_pin_style));
        assertEquals(RecoveryEmail.class.getName(), tap(activity, R.id.settings_change_email));
        assertEquals(IntruderSelfieSettings.class.getName(), tap(activity, R.id.settings_intruder_selfie));
        // With a PIN set, the switch removes it in place instead of starting a screen. tap
        // therefore returns null, and the extra rows hide again.
        assertNull(tap(activity, R.id.settings_enable_pin_switch));
        assertFalse(AppSettings.getInstance().hasPin());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_more_security_options).getVisibility());
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsActivity activity = settings();
        // The notifications row goes to the system listener settings until the secure setting
        // lists this app's NotificationService as a listener. After that, it opens the app's own
        // notification screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, tap(activity, R.id.settings_notifications_layout));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.caldano.lockscreentemplate.service.NotificationService");
        assertEquals(NotificationSettingsActivity.class.getName(), tap(activity, R.id.settings_notifications_layout));
        assertEquals(QuickReplySettings.class.getName(), tap(activity, R.id.settings_quick_reply));
        // The music row still goes to the system listener settings after the listener is enabled.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, tap(activity, R.id.settings_music_layout));
        assertEquals(WeatherActivity.class.getName(), tap(activity, R.id.settings_weather));
        // The row for switching off the system lock shows up as the ACTION_SET_NEW_PASSWORD
        // action.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, tap(activity, R.id.settings_disable_system_lock_screen));
        assertEquals(InAppBilling.class.getName(), tap(activity, R.id.activity_settings_upgrade_premium));
        assertEquals(OtherAppsActivity.class.getName(), tap(activity, R.id.activity_settings_other_apps));
        assertEquals(OtherLockersActivity.class.getName(), tap(activity, R.id.settings_lockscreen_other_lockers_layout));
        assertEquals(RateActivity.class.getName(), tap(activity, R.id.settings_rate_app_layout));

        // While the app is not rated, back starts RateActivity instead of leaving. Once it is
        // rated, back starts nothing and finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        FeedbackStorage.setRated(app, true);
        activity = settings();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperAsksForStorageThenItsChoicesLeadToWallpapersOrACropThatIsStored() throws Exception {
        SettingsActivity activity = settings();
        // Without storage permission, the wallpaper row only requests it. The request code is the
        // ordinal of PermissionType.WALLPAPER, which the result handler matches to carry on.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(activity, R.id.settings_change_wallpaper_layout));
        assertEquals(PermissionType.WALLPAPER.ordinal(), shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting the permission in the shadow and delivering the result by hand plays the user
        // accepting the prompt. This brings up the wallpaper chooser dialog.
        activity.onRequestPermissionsResult(PermissionType.WALLPAPER.ordinal(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Chooser item 0 starts the preloaded screen with the premium set, item 1 starts the
        // preloaded screen, and item 2 starts a gallery pick.
        choose(dialog(), 0);
        assertEquals(WallpaperSource.PREMIUM, shadowOf(activity).getNextStartedActivity().getSerializableExtra("wallpaper.resource"));
        tap(activity, R.id.settings_change_wallpaper_layout);
        choose(dialog(), 1);
        assertEquals(PreloadedWallpapersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, R.id.settings_change_wallpaper_layout);
        choose(dialog(), 2);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 32 by 32 PNG is written, so whatever reads the picked file has an image to
        // decode.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file starts the UCrop activity for a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCrop.class.getPackage().getName() + ".UCropActivity", crop.getComponent().getClassName());
        // Returning UCrop's output URI stores that URI as the wallpaper and writes a blurred copy
        // to a file.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked).toString(), LockScreenSettings.getWallpaperPath(app));
        assertTrue(LockScreenSettings.getBlurredWallpaperPath(app).startsWith("file:"));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rate_dialog_button_rate).performClick();
        // The rate dialog shown after storing the wallpaper opens a view intent and marks the app
        // rated.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(FeedbackStorage.isRated(app));
    }

    @Test
    public void notificationStyleTimeFormatAndUnlockTextDialogs() {
        SettingsActivity activity = settings();
        tap(activity, R.id.settings_change_notification_style_layout);
        // Notification style item 1 stores the IOS9 layout id, and reopening the dialog shows that
        // item selected.
        choose(dialog(), 1);
        assertEquals(NotificationStyle.IOS9.layoutId, AppSettings.getInstance().getNotificationLayoutId());
        tap(activity, R.id.settings_change_notification_style_layout);
        assertEquals(1, dialog().getSelectedIndex());
        // Item 2 starts InAppBilling and leaves the stored layout unchanged.
        choose(dialog(), 2);
        assertEquals(InAppBilling.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NotificationStyle.IOS9.layoutId, AppSettings.getInstance().getNotificationLayoutId());

        // Starting from 12-hour format, item 1 of the time-format dialog stores 24.
        LockScreenSettings.set24HourFormat(app, false);
        tap(activity, R.id.settings_time_format_layout);
        choose(dialog(), 1);
        assertEquals(24, AppSettings.getInstance().getTimeFormat());

        tap(activity, R.id.settings_change_unlock_text);
        MaterialDialog unlockText = dialog();
        unlockText.getInputEditText().setText("Swipe, friend");
        // Confirming the unlock text dialog stores its input through FeedbackStorage.
        unlockText.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Swipe, friend", FeedbackStorage.getUnlockText(app, "slide to unlock"));
    }

    private static FeedbackActivity feedback(String email) {
        // Builds a new FeedbackActivity, fills in the email and a fixed description, and submits
        // with the floating button. Callers then wait for or assert on what the submit did.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.description_edittext)).setText("Love it");
        activity.findViewById(R.id.fab).performClick();
        return activity;
    }

    @Test
    public void feedbackRestoresItsDraftAndIsSentOnlyWithAValidEmail() throws Exception {
        FeedbackStorage.saveDraft(app, new FeedbackMessage("index: 1", "Draft", "old@example.com", false));
        // A saved draft is restored on opening: its email fills the field, and the radio button
        // checked for its type has a label containing idea.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("old@example.com", ((EditText) activity.findViewById(R.id.email_edittext)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.feedback_fragment_radio_group).findViewById(
                ((android.widget.RadioGroup) activity.findViewById(R.id.feedback_fragment_radio_group)).getCheckedRadioButtonId())).getText().toString().contains("idea"));
        // Clearing the draft lets each send below show on its own whether it saved one.
        FeedbackStorage.clearDraft(app);

        // An invalid email stops the send before anything is saved as a draft.
        feedback("not an address");
        assertNull(FeedbackStorage.loadDraft(app));

        // Before the server below exists, the send fails; a dialog appears and the message is kept
        // as a draft.
        FeedbackActivity failing = feedback("me@example.com");
        PromotionTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Love it", FeedbackStorage.loadDraft(app).getDescription());

        // The server on port 80 receives the form posted to /lockscreen/feedback.php. A successful
        // send clears the draft, and after a second of looper time the screen starts
        // SettingsActivity.
        MakerServer server = new MakerServer(80);
        try {
            FeedbackActivity sending = feedback("me@example.com");
            PromotionTest.waitFor(() -> FeedbackStorage.loadDraft(app) == null);
            assertEquals("Love it", server.getForms("/lockscreen/feedback.php").get(0).get("description"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(SettingsActivity.class.getName(), shadowOf(sending).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopped even when an assertion fails, so the port is not left taken.
            server.stop();
        }
    }
}

/*
 * Drives the lock screen's main settings screen. onCreate sets up ads, writes first-run defaults,
 * binds every row and switch, draws their state from AppSettings, and starts an asynchronous
 * billing check that can hide the upgrade row. Row taps arrive in onClick and switch flips arrive
 * in onCheckStateChange; both write through the AppSettings singleton, and updateSwitches redraws
 * the screen after row changes and on every resume. A wallpaper change runs as a chain: a storage
 * permission check, a source dialog, the gallery picker, a UCrop crop, and onActivityResult, which
 * stores the cropped file's URI. The back key finishes the screen, first opening RateActivity
 * until the user has rated the app.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.DisplayUtils;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.ServiceStarter;
import com.caldano.lockscreentemplate.util.VersionUtils;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.helpers.ads.OtherAppsActivity;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.main.permissions.PermissionHelper;
import com.beldezo.ios.main.permissions.PermissionType;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.ui.settings.weather.WeatherActivity;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.main.util.FontUtils;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.beldezo.ios.main.util.billing.BillingResult;
import com.beldezo.ios.main.util.billing.Inventory;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.NotificationRemoteControllerService;
import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;
import com.vera.iphone.lockscreen.R;
import com.yalantis.ucrop.UCrop;

import caldano.com.adslibrary.AdNetwork;
import caldano.com.adslibrary.AdsBuilder;
import caldano.com.adslibrary.homeads.HomeAds;
import caldano.com.adslibrary.homeads.banner.containers.HomeAdSettingsBanner;
import caldano.com.adslibrary.networkservices.NetworkServices;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Main settings screen. Each row is a LinearLayout that routes through onClick, and the three
 * RMSwitch toggles report through onCheckStateChange. Stored values come from AppSettings, and updateSwitches
 * redraws the switches and indicators from them.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, PermissionHelper.PermissionCallback,
        RMSwitch.RMSwitchObserver {

    /**
     * Static handler shared by all instances; applyDefaultSettings posts the installed-packages
     * snapshot through it, so that work runs on the thread of this handler's looper rather than on
     * a new thread.
     */
    private static Handler uiHandler = new Handler();
    private final static String TAG = SettingsActivity.class.getSimpleName();
    private PlusOneButton plusOneButton;
    /**
     * Kept as a field because the dialog's own button listeners are built before create() and
     * dismiss the dialog through this reference.
     */
    private AlertDialog rateDialog;

    /**
     * Clickable rows of the screen. bindViews looks each one up and registers this activity as
     * click listener on all of them except moreSecurityOptionsLayout, so onClick tells them apart
     * by view id.
     */
    private LinearLayout rateAppLayout, lockscreenActiveLayout, notificationsLayout,
            musicLayout, weatherLayout, otherLockersLayout, enablePinLayout,
            changePinLayout, changePinStyleLayout, changeEmailLayout,
            disableSystemLockScreenLayout, timeFormatLayout, changeWallpaperLayout,
            changeNotificationStyleLayout, changeUnlockTextLayout, enableVibrationLayout,
            upgradePremiumLayout,
            otherAppsLayout, quickReplyLayout, intruderSelfieLayout, moreSecurityOptionsLayout;

    /**
     * Status labels rather than switches; AppSettings.bindSwitches fills them each time
     * updateSwitches runs.
     */
    private TextViewWithFont notificationsIndicator, musicIndicator,
            quickReplyIndicator;

    /**
     * Built in onCreate before any click can reach onClick; the wallpaper row asks it for storage
     * access, and it reports back through onPermissionsGranted or onPermissionsDenied.
     */
    private PermissionHelper permissionHelper;
    /**
     * The three toggles observed through onCheckStateChange; updateSwitches sets their positions
     * from the stored settings.
     */
    private RMSwitch lockscreenActiveSwitch,
            enablePinSwitch, enableVibrationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_settings);
        initAds();

        // applyDefaultSettings runs before bindViews and updateSwitches, so on a first run the
        // defaults are already saved when the switches are first drawn; bindViews must also
        // precede updateSwitches, which reads the view fields.
        applyDefaultSettings();

        initPermissionHelper();
        bindViews();
        updateSwitches();

        printKeyHash(this);

        FontUtils.apply(this);

        // Initialises home ads, then hides the settings banner for users that AppSettings reports
        // as premium at creation time.
        HomeAds.init(this);

        ((HomeAdSettingsBanner) findViewById(R.id.home_ad_settings_banner)).setHidden(AppSettings.getInstance().isPremium());

        // Runs last because its billing callback may hide upgradePremiumLayout, which bindViews
        // has already assigned.
        checkPremiumStatus();
    }

    /**
     * Asks the billing library whether the premium product is owned. Setup and the inventory query
     * both finish asynchronously through listeners. A failed setup ends the check. A successful
     * query that contains the "premium" purchase stores the flag in FeedbackStorage and hides the
     * upgrade row; a failed query or a missing purchase leaves the screen as it is.
     */
    private void checkPremiumStatus() {
        final BillingHelper billingHelper = new BillingHelper(this, InAppBilling.PUBLIC_KEY);
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished.");


                if (!result.isSuccess() || billingHelper == null) {
                    return;
                }


                Log.e(TAG, "onIabSetupFinished: success ");

                BillingHelper.InventoryListener listener = new BillingHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                        // Do we have the premium upgrade?
                        if (!result.isFailure() && (inv.hasPurchase("premium"))) {
                            Log.e(TAG, "onQueryInventoryFinished: Already have premium");
                            FeedbackStorage.setPremium(getApplicationContext(), true);
                            upgradePremiumLayout.setVisibility(View.GONE);
                        }
                    }
                };

                // A BillingException thrown while starting the query is only printed, and the
                // premium check then ends without changing anything.
                try {
                    billingHelper.queryInventoryAsync(listener);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Configures the ads library for AdMob first in onCreate, passing AppSettings' premium flag to
     * the builder.
     */
    private void initAds() {
        AdsBuilder.with(this, "ca-app-pub-0000000000000000~0000000000")
                .network(AdNetwork.ADMOB)
                .premium(AppSettings.getInstance().isPremium())
                .adUnitIds("ca-app-pub-0000000000000000/0000000000", "YOUR_FACEBOOK_PLACEMENT_ID")
                .build();
    }

    private void applyDefaultSettings() {
        // The defaults below are applied only when LockScreenSettings.isFirstRun returns true.
        // Otherwise none of these steps run.
        if (!LockScreenSettings.isFirstRun(getApplicationContext())) {
            return;
        }

        // A fresh SecurityInfo with the iOS keypad style is saved as the initial security setup,
        // and locking starts disabled until the user turns it on.
        SecurityInfo securityInfo = SecurityInfo.createEmpty();
        securityInfo.setPinStyleType(PinStyle.IOS_STYLE);

        LockScreenSettings.saveSettings(SettingsActivity.this, securityInfo);
        LockScreenSettings.setLockEnabled(this, false);

        LockScreenSettings.setStyleApplied(getApplicationContext(), true);

        // Starts the background service, then posts a one-time snapshot of installed package
        // names; the post returns at once, and the loader runs later on uiHandler's thread.
        ServiceStarter.getInstance().start(this);

        uiHandler.post(new InstalledPackagesLoader(this));

        FontUtils.apply(this);

        NetworkServices.start(this);
    }

    /**
     * For each signature of the named package, logs the Base64 form of its SHA-1 digest under the
     * tag KeyHash:. A missing package or an unavailable digest algorithm is swallowed, and nothing
     * is logged.
     */
    public void printKeyHash(Context context) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.vera.iphone.lockscreen",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Registers this activity as the callback, which is why the class implements
     * PermissionHelper.PermissionCallback.
     */
    private void initPermissionHelper() {
        permissionHelper = new PermissionHelper.Builder(this)
                .setCallback(this)
                .build();
    }

    /**
     * Each id looked up here must exist in activity_main_settings, because the listener and
     * observer registrations below would throw a NullPointerException for a missing row or switch.
     */
    private void bindViews() {
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        rateAppLayout = (LinearLayout) findViewById(R.id.settings_rate_app_layout);
        lockscreenActiveLayout = (LinearLayout) findViewById(R.id.settings_lockscreen_active_layout);
        notificationsLayout = (LinearLayout) findViewById(R.id.settings_notifications_layout);
        musicLayout = (LinearLayout) findViewById(R.id.settings_music_layout);
        weatherLayout = (LinearLayout) findViewById(R.id.settings_weather);
        otherLockersLayout = (LinearLayout) findViewById(R.id.settings_lockscreen_other_lockers_layout);
        enablePinLayout = (LinearLayout) findViewById(R.id.settings_enable_pin_layout);
        changePinLayout = (LinearLayout) findViewById(R.id.settings_change_pin_layout);
        changePinStyleLayout = (LinearLayout) findViewById(R.id.settings_change_pin_style);
        changeEmailLayout = (LinearLayout) findViewById(R.id.settings_change_email);
        disableSystemLockScreenLayout = (LinearLayout) findViewById(R.id.settings_disable_system_lock_screen);
        timeFormatLayout = (LinearLayout) findViewById(R.id.settings_time_format_layout);
        changeWallpaperLayout = (LinearLayout) findViewById(R.id.settings_change_wallpaper_layout);
        changeNotificationStyleLayout = (LinearLayout) findViewById(R.id.settings_change_notification_style_layout);
        changeUnlockTextLayout = (LinearLayout) findViewById(R.id.settings_change_unlock_text);
        enableVibrationLayout = (LinearLayout) findViewById(R.id.settings_enable_vibration);
        upgradePremiumLayout = (LinearLayout) findViewById(R.id.activity_settings_upgrade_premium);
        otherAppsLayout = (LinearLayout) findViewById(R.id.activity_settings_other_apps);
        quickReplyLayout = (LinearLayout) findViewById(R.id.settings_quick_reply);
        intruderSelfieLayout = (LinearLayout) findViewById(R.id.settings_intruder_selfie);
        moreSecurityOptionsLayout = (LinearLayout) findViewById(R.id.settings_more_security_options);

        notificationsIndicator = (TextViewWithFont) findViewById(R.id.settings_notifications_indicator);
        musicIndicator = (TextViewWithFont) findViewById(R.id.settings_music_indicator);
        quickReplyIndicator = (TextViewWithFont) findViewById(R.id.settings_quick_reply_indicator);

        enableVibrationSwitch = (RMSwitch) findViewById(R.id.settings_enable_vibration_switch);
        lockscreenActiveSwitch = (RMSwitch) findViewById(R.id.settings_lockscreen_active_switch);
        enablePinSwitch = (RMSwitch) findViewById(R.id.settings_enable_pin_switch);

        rateAppLayout.setOnClickListener(this);
        lockscreenActiveLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        weatherLayout.setOnClickListener(this);
        otherLockersLayout.setOnClickListener(this);
        enablePinLayout.setOnClickListener(this);
        changePinLayout.setOnClickListener(this);
        changePinStyleLayout.setOnClickListener(this);
        changeEmailLayout.setOnClickListener(this);
        disableSystemLockScreenLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        changeWallpaperLayout.setOnClickListener(this);
        changeNotificationStyleLayout.setOnClickListener(this);
        changeUnlockTextLayout.setOnClickListener(this);
        enableVibrationLayout.setOnClickListener(this);
        upgradePremiumLayout.setOnClickListener(this);
        otherAppsLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        intruderSelfieLayout.setOnClickListener(this);

        // The switches report to onCheckStateChange, separately from the row taps that onClick
        // handles for the same settings.
        lockscreenActiveSwitch.addSwitchObserver(this);
        enableVibrationSwitch.addSwitchObserver(this);
        enablePinSwitch.addSwitchObserver(this);
    }

    private void refreshState() {
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshState();

        // Hides the upgrade row whenever the screen returns and AppSettings already reports
        // premium.
        if (AppSettings.getInstance().isPremium()) {
            upgradePremiumLayout.setVisibility(View.GONE);
        }

        // Recomputed on every resume, so the security section and the switches reflect whatever
        // was stored while another screen was open.
        AppSettings.getInstance().showSecurityOptions(moreSecurityOptionsLayout);

        updateSwitches();
    }

    /**
     * Consumes only the back key, which always finishes this screen; while FeedbackStorage reports
     * the app as unrated, RateActivity is opened first. Any other key returns false without being
     * handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;

                if (!FeedbackStorage.isRated(getApplicationContext())) {
                    startActivity(new Intent(SettingsActivity.this, RateActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        return handled;
    }

    /**
     * Opens the system image picker. The chosen image returns to onActivityResult under
     * SystemPickerIntent and is then passed to cropWallpaper.
     */
    public void pickWallpaperFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SystemPickerIntent);
    }

    /**
     * Dispatches row taps by view id; each id here matches a row registered in bindViews. Rows
     * that change a stored value directly call updateSwitches afterwards, so the switches follow
     * the new state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_settings_other_apps:
                startActivity(new Intent(SettingsActivity.this, OtherAppsActivity.class));
                break;
            case R.id.activity_settings_upgrade_premium:
                openPremiumPurchase();
                break;
            case R.id.settings_lockscreen_other_lockers_layout:
                startActivity(new Intent(SettingsActivity.this, OtherLockersActivity.class));
                break;
            case R.id.settings_rate_app_layout:
                startActivity(new Intent(SettingsActivity.this, RateActivity.class));
                break;
            case R.id.settings_lockscreen_active_layout:
                // Flips the stored lock state, then unconditionally marks the lock screen active
                // before redrawing.
                AppSettings.getInstance().toggleLockScreen();
                // After the toggle, the lock service is started; it locks only while enabled.
                AppSettings.getInstance().setLockScreenActive(true);
                updateSwitches();
                break;
            case R.id.settings_notifications_layout:
                handleNotificationsClick();
                break;
            case R.id.settings_quick_reply:
                startActivity(new Intent(SettingsActivity.this, QuickReplySettings.class));
                break;
            case R.id.settings_weather:
                startActivity(new Intent(SettingsActivity.this, WeatherActivity.class));
                break;
            case R.id.settings_music_layout:
                handleMusicClick();
                break;
            case R.id.settings_disable_system_lock_screen:
                // Opens the system screen for setting a new device password through
                // DevicePolicyManager's intent action.
                startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                break;
            case R.id.settings_change_wallpaper_layout:
                // Without storage access the dialog is not shown from here; onPermissionsGranted
                // opens it once PermissionHelper reports a WALLPAPER grant.
                if (permissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        PermissionType.WALLPAPER)) {
                    showWallpaperDialog();
                }
                break;
            case R.id.settings_change_notification_style_layout:
                showNotificationStyleDialog();
                break;
            case R.id.settings_time_format_layout:
                showTimeFormatDialog();
                break;
            case R.id.settings_enable_vibration:
                // The row toggles vibration, whereas the switch in onCheckStateChange sets it to
                // the switch's reported value.
                AppSettings.getInstance().toggleVibration();
                updateSwitches();
                break;
            case R.id.settings_change_unlock_text:
                SettingsDialogs.showUnlockText(this);
                break;
            case R.id.settings_enable_pin_layout:
                togglePin();
                break;
            case R.id.settings_change_pin_layout:
                startActivityForResult(new Intent(SettingsActivity.this, PinActivity.class), PinChangeRequestCode);
                break;
            case R.id.settings_intruder_selfie:
                startActivity(new Intent(SettingsActivity.this, IntruderSelfieSettings.class));
                break;
            case R.id.settings_change_pin_style:
                startActivity(new Intent(SettingsActivity.this, KeypadStyleActivity.class));
                break;
            case R.id.settings_change_email:
                startActivity(new Intent(SettingsActivity.this, RecoveryEmail.class));
                break;
        }
    }

    /**
     * Decides whether a music control service is already running. The MusicService check is used
     * where it is supported, and the notification remote controller check otherwise; when neither
     * is supported, the flag stays true. An unavailable service sends the user to the system
     * settings that enable it; otherwise a toast confirms that the player is on.
     */
    private void handleMusicClick() {
        boolean isServiceAvailable = true;

        if (VersionUtils.isMusicServiceSupported()) {
            isServiceAvailable = MusicService.isConnected(getApplicationContext());
        } else if (VersionUtils.isNotificationControllerSupported()) {
            isServiceAvailable = NotificationRemoteControllerService.isRunning(getApplicationContext());
        }

        if (!isServiceAvailable) {
            openNotificationSettings();
        } else {
            Toast.makeText(SettingsActivity.this, "Music Player is on", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Where notification listeners are supported, the listener must be enabled before
     * NotificationSettingsActivity opens. On other versions the flag stays true, and that screen
     * opens directly.
     */
    private void handleNotificationsClick() {
        boolean isNotificationServiceAvailable = true;

        if (VersionUtils.isNotificationListenerSupported()) {
            isNotificationServiceAvailable = NotificationService.isEnabled(getApplicationContext());
        }

        if (!isNotificationServiceAvailable) {
            openNotificationSettings();
        } else {
            startActivity(new Intent(SettingsActivity.this, NotificationSettingsActivity.class));
        }
    }

    /**
     * Opens notification listener settings on versions that support listeners and accessibility
     * settings otherwise, matching the version checks used by the two handlers above.
     */
    private void openNotificationSettings() {
        if (VersionUtils.isNotificationListenerSupported()) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }

    private void showTimeFormatDialog() {
        SettingsDialogs.showTimeFormat(this, AppSettings.getInstance().getTimeFormat());
    }

    /**
     * With a stored PIN, the PIN is removed at once. Without one, PinActivity is opened, not for a
     * result, so the switches redrawn below still show no PIN until onResume redraws them after
     * that screen closes.
     */
    private void togglePin() {
        if (AppSettings.getInstance().hasPin()) {
            AppSettings.getInstance().removePin();
        } else {
            startActivity(new Intent(SettingsActivity.this, PinActivity.class));
        }

        updateSwitches();

        // The security options section is refreshed after the PIN state changes.
        AppSettings.getInstance().showSecurityOptions(moreSecurityOptionsLayout);
    }

    /**
     * The single place that pushes stored settings onto the three switches and three indicators;
     * it is called after creation, on resume and after row taps that change a value.
     */
    private void updateSwitches() {
        AppSettings.getInstance().bindSwitches(lockscreenActiveSwitch, notificationsIndicator, enablePinSwitch, musicIndicator,
                enableVibrationSwitch, null, quickReplyIndicator);
    }

    /**
     * Item positions map to sources in the order of R.array.change_wallpaper_array: 0 opens
     * premium wallpapers, 1 standard wallpapers and 2 the gallery. The initial selection of -1
     * leaves nothing preselected, and returning true accepts the choice so the dialog
     * auto-dismisses.
     */
    private void showWallpaperDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.change_wallpaper)
                .autoDismiss(true)
                .items(R.array.change_wallpaper_array)

                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                openPremiumWallpapers();
                                break;
                            case 1:
                                openStandardWallpapers();
                                break;
                            case 2:
                                pickWallpaperFromGallery();
                                break;
                        }
                        return true;
                    }
                })
                .show();
    }

    /**
     * Both wallpaper lists open the same activity; only the wallpaper.resource extra tells it
     * whether to show the standard or the premium images.
     */
    private void openStandardWallpapers() {
        Intent intent = new Intent(SettingsActivity.this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperSource.STANDARD);
        startActivityForResult(intent, SystemPreloadedIntent);
    }

    private void openPremiumPurchase() {
        startActivity(new Intent(SettingsActivity.this, InAppBilling.class));
    }

    private void openPremiumWallpapers() {
        Intent intent = new Intent(SettingsActivity.this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperSource.PREMIUM);
        startActivityForResult(intent, SystemPreloadedIntent);
    }

    /**
     * Preselects the stored style: the loop compares each enum constant's layoutId with the stored
     * one and keeps the ordinal of the last match, or -1 when none matches. The enum order must
     * match R.array.change_notifiacation_style_array, because the chosen position indexes
     * NotificationStyle.values() directly.
     */
    private void showNotificationStyleDialog() {
        int storedLayoutId = AppSettings.getInstance().getNotificationLayoutId();
        int selected = -1;
        for (NotificationStyle style : NotificationStyle.values()) {
            if (style.layoutId == storedLayoutId) {
                selected = style.ordinal();
            }
        }
        new MaterialDialog.Builder(this)
                .title(R.string.change_notification)
                .autoDismiss(true)
                .items(R.array.change_notifiacation_style_array)

                .itemsCallbackSingleChoice(
                        selected,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                NotificationStyle notificationStyle = NotificationStyle.values()[which];
                                // Positions 0 and 1 are free; any later position is applied only
                                // for premium users. For example, choosing position 2 without
                                // premium opens the purchase screen and leaves the stored style
                                // unchanged.
                                if (which <= 1) {
                                    AppSettings.getInstance().setNotificationStyle(notificationStyle);
                                } else {
                                    if (AppSettings.getInstance().isPremium()) {
                                        AppSettings.getInstance().setNotificationStyle(notificationStyle);
                                    } else {
                                        openPremiumPurchase();
                                    }
                                }
                                return true;
                            }
                        })
                .show();
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct so each result reaches the right step.
     */
    private static final int SystemPickerIntent = 113;
    private static final int SystemPreloadedIntent = 114;

    private static final int PinChangeRequestCode = 112;
    /**
     * Used as the request code for the UCrop screen started in cropWallpaper, so the result under
     * this code carries the cropped image.
     */
    private static final int ShowRateDialogActivityResultCode = 1919;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are acted on; a cancelled picker or crop returns with another
        // result code and nothing changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A finished crop both shows the rate prompt and stores the cropped wallpaper.
                case ShowRateDialogActivityResultCode:
                    showRateDialog();
                    applyCroppedWallpaper(data);
                    break;
                // A gallery pick is logged to analytics, and its content URI goes to
                // cropWallpaper, whose result returns here under ShowRateDialogActivityResultCode.
                case SystemPickerIntent:
                    Analytics.log(getApplicationContext(), "WALLPAPER GALLERY");
                    cropWallpaper(data.getData());
                    break;
            }
        }
    }

    /**
     * Builds a custom two-button dialog from new_rate_dialog. Rate dismisses it, opens the store
     * page for this app's package through a market: URI and records the app as rated, which stops
     * the back key from opening RateActivity. Later only dismisses it.
     */
    public void showRateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.new_rate_dialog, null);

        TextViewWithFont rateButton = (TextViewWithFont) view.findViewById(R.id.rate_dialog_button_rate);
        TextViewWithFont laterButton = (TextViewWithFont) view.findViewById(R.id.rate_dialog_button_later);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                final String appPackageName = getPackageName();
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                FeedbackStorage.setRated(getApplicationContext(), true);
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        alertDialogBuilder.setView(view);
        rateDialog = alertDialogBuilder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.show();
    }

    /**
     * Sends the picked image to UCrop, which writes the result to a fixed file named wallpaper in
     * the ioslock folder of external storage, so every crop targets the same file. mkdir creates
     * just that one folder level. The crop ratio and maximum size both come from the display: if
     * DisplayUtils reports 1080 by 1920, the crop is locked to 9:16 and the output is at most 1080
     * by 1920 pixels.
     */
    public void cropWallpaper(Uri uri) {
        String storagePath = Environment.getExternalStorageDirectory().toString();

        File directory = new File(Environment.getExternalStorageDirectory() + "/ioslock");
        if (!directory.exists()) {
            directory.mkdir();
        }

        Uri destinationUri = Uri.fromFile(new File(storagePath + "/ioslock", "wallpaper"));

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = DisplayUtils.getWidth(display);
        int height = DisplayUtils.getHeight(display);

        UCrop.of(uri, destinationUri)
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .withOptions(options)
                .start(SettingsActivity.this, ShowRateDialogActivityResultCode);
    }

    /**
     * UCrop.getOutput reads the result URI from the returned intent. When it is present, its
     * string form is stored both in WallpaperStorage and as the LockScreenSettings wallpaper path.
     * The cache entry must be invalidated because every crop is written to the same file URI.
     */
    private void applyCroppedWallpaper(Intent data) {
        Uri uri = UCrop.getOutput(data);
        if (uri != null) {
            WallpaperStorage.saveWallpaper(this, uri.toString());
            LockScreenSettings.setWallpaperPath(this, uri.toString());
            //this so picasso wont load previous image
            Picasso.with(this).invalidate(uri);
        }
    }

    /**
     * Forwards permission results to PermissionHelper, which turns them into calls to
     * onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(String[] permission, PermissionType type) {
        switch (type) {
            case WALLPAPER:
                showWallpaperDialog();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(String[] permission, PermissionType type) {
        Log.e("permissions", "denied");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Settings", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
        switch (switchView.getId()) {
            case R.id.settings_lockscreen_active_switch:
                AppSettings.getInstance().toggleLockScreen();
                break;
            case R.id.settings_enable_pin_switch:
                Log.e(TAG, "pin: " + isChecked);
                if (isChecked) {
                    startActivityForResult(new Intent(SettingsActivity.this, PinActivity.class), PinChangeRequestCode);
                } else {
                    AppSettings.getInstance().removePin();
                    AppSettings.getInstance().showSecurityOptions(moreSecurityOptionsLayout);
                }
                break;
            case R.id.settings_enable_vibration_switch:
                AppSettings.getInstance().setVibrationEnabled(isChecked);
                break;
        }
    }

    /**
     * Collects the package names of all installed apps into a set and saves it through
     * LockScreenSettings. It holds the context weakly, so a pending post does not keep the
     * activity alive, and it does nothing once that context has been collected. Although it
     * extends Thread, applyDefaultSettings only posts it to uiHandler, so run executes on that
     * handler's thread.
     */
    public static class InstalledPackagesLoader extends Thread {
        private WeakReference<Context> contextRef;

        private InstalledPackagesLoader(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = this.contextRef.get();

            if (context != null) {

                // Flag 0 requests only basic package info. The HashSet drops any repeated name,
                // and saving goes through the application context, so the stored set does not
                // depend on the activity.
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);

                Set<String> packages = new HashSet<>();

                for (int i = 0; i < packs.size(); i++) {
                    PackageInfo p = packs.get(i);

                    packages.add(p.packageName);
                }

                LockScreenSettings.saveInstalledPackages(context.getApplicationContext(), packages);
            }
        }
    }
}

/*
 * Implements the root lock screen view by filling in the hooks of LockScreenBaseView. It binds the
 * wallpaper, blur and tint images, the status bar icons, the carrier name and a ring volume
 * indicator, and it builds a pager of the center view, the password checker and an optional
 * weather panel. A ScreenStateReceiver and a settings ContentObserver are registered while the
 * view lives and released in onDetachedFromWindow, which also restores the screen-off timeout
 * saved on attach. Scrolling the pager fades in the blurred wallpaper and the tint. The unlock
 * paths go through requestUnlock, which either shows the password page or unlocks through the
 * controller.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.callback.BrightnessCallback;
import com.caldano.lockscreentemplate.callback.CellIconProvider;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks;
import com.caldano.lockscreentemplate.callback.NotificationIconProvider;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.util.DeviceSettings;
import com.caldano.lockscreentemplate.util.DisplayUtils;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.PinCodeSender;
import com.caldano.lockscreentemplate.util.UiFlags;
import com.caldano.lockscreentemplate.util.VersionUtils;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.caldano.lockscreentemplate.ui.view.LockScreenBaseView;
import com.caldano.lockscreentemplate.ui.view.NotificationRecyclerView;
import com.caldano.owm.service.OpenWeatherMapClient;
import com.beldezo.ios.main.ui.notifications.LockPagerAdapter;
import com.beldezo.ios.main.ui.notifications.NotificationAdapter;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.util.AppIconLoader;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.remotecontroller.model.MusicVisibility;
import com.beldezo.ios.remotecontroller.view.RemoteMusicControllerView;
import com.squareup.picasso.Picasso;
import com.vera.iphone.lockscreen.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class RootLayout extends LockScreenBaseView implements RemoteMusicControllerView.MusicControllerListener {
    private CenterView centerView;
    private boolean weatherEnabled;
    private ScreenStateReceiver screenReceiver;
    private PasswordChecker passwordChecker;
    private LockPagerAdapter pagerAdapter;
    private TextViewWithFont batteryText;
    private NotificationRecyclerView notificationRecycler;
    private RightPanelView weatherPanel;
    /**
     * Starts true and is changed only by ScreenStateReceiver: false on user present, true on
     * screen off.
     */
    private boolean screenOff = true;
    private ContentObserver volumeObserver;
    private AudioManager audioManager;
    /**
     * Last ring volume seen by the observer; the indicator shows only when the current volume
     * differs from it.
     */
    private int lastVolume;
    private BlurringRelaltiveLayout soundVolumeLayout;
    /**
     * Static, so one listener is shared by every RootLayout and stays set until it is replaced.
     */
    private static ActivityListener activityListener;

    public RootLayout(Context context, LockScreenCallbacks callback) {
        super(context, callback);
    }

    private void updateCellInfo() {
        getContext().sendBroadcast(new Intent(IntentFactory.ACTION_UPDATE_CELL_INFO));
    }

    @Override
    protected void inflateViews(Context context) {
        inflate(context, R.layout.layout_root, this);
        // Registered here and released in onDetachedFromWindow.
        registerScreenReceiver();
        centerView = new CenterView(getContext(), this);
        notificationRecycler = (NotificationRecyclerView) centerView.findViewById(R.id.v_center_notification_recycler);
        // The RecyclerView polls isRunning while item animations run, so this override invalidates
        // the notification holders on each poll and keeps their blur in step with moving items.
        // The cast assumes the recycler's adapter is a NotificationAdapter.
        notificationRecycler.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean isRunning() {
                ((NotificationAdapter) notificationRecycler.getAdapter()).invalidateHolders();
                return super.isRunning();
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ((NotificationAdapter) notificationRecycler.getAdapter()).setBlurredView(wallpaperView);
        // Saving and restoring the timeout needs write-settings permission; without it the system
        // value is left alone here, in the receiver and on detach.
        if (DeviceSettings.canWriteSettings(getContext())) {
            int currentScreenOffTime = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5500);

            // remember the user's own timeout before the lock screen overrides it
            if (currentScreenOffTime != 5500) {
                // The re-read falls back to 15000 ms when the setting is missing. Skipping the
                // save when the value is already 5500 ms keeps the lock screen's own timeout from
                // overwriting the stored user value on a later attach.
                FeedbackStorage.saveScreenOffTimeout(getContext(), Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000));
            }
        }

        weatherEnabled = OpenWeatherMapClient.get().isWeatherEnabled();
        passwordChecker = new PasswordChecker(getContext(), this);
        batteryText = (TextViewWithFont) findViewById(R.id.l_root_battery_text_view);
        // With weather disabled weatherPanel stays null, and the scroll listener checks
        // weatherEnabled before touching it.
        if (weatherEnabled) {
            weatherPanel = new RightPanelView(getContext(), this);
            weatherPanel.setWallpaperView(wallpaperView);
        } else {
            weatherPanel = null;
        }
        FeedbackStorage.onLockScreenAttached(getContext());

    }


    @Override
    public void onArtworkChanged(Bitmap bitmap) {
        // Artwork replaces the wallpaper only while the music controller is shown. A recycled
        // bitmap is skipped because it can no longer be drawn.
        if (!isBlurReady()) {
            return;
        }

        if (bitmap.isRecycled()) {
            return;
        }
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wallpaperView.setImageBitmap(bitmap);
        // Hides the blurred layer and sets a fixed 0.4 tint over the artwork.
        blurView.setVisibility(View.INVISIBLE);
        tintView.setAlpha(0.4f);
    }

    @Override
    public void onMusicVisibilityChanged(MusicVisibility musicVisibility) {
    }

    private boolean isBlurReady() {
        return centerView.isMusicControllerShown();
    }

    private void setScreenOnLock(boolean screenOnLock) {
        LockScreenSettings.setScreenOnLock(getContext(), screenOnLock);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateLayout();
        super.onLayout(changed, l, t, r, b);
    }

    private void updateLayout() {
        if (screenOff) {
        }
    }

    @Override
    protected void setupPager() {
        contentPager = (LockScreenViewPager) findViewById(R.id.l_root_view_pager);
        // Depends on passwordChecker and weatherPanel, which are only assigned in
        // onAttachedToWindow, so the pager must be set up after attachment.
        pagerAdapter = new LockPagerAdapter(centerView, passwordChecker, weatherPanel, weatherEnabled);
        contentPager.setAdapter(pagerAdapter);
        // The tint starts fully transparent; onPageScrolled raises it as the user swipes on page
        // 0.
        tintView.setAlpha(0.0f);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float percentage, int positionOffsetPixels) {
                ((NotificationAdapter) notificationRecycler.getAdapter()).invalidateHolders();
                if (weatherEnabled) {
                    weatherPanel.invalidateBlur();
                }
                // The fade applies only on page 0, with a password set and the music controller
                // hidden; otherwise the alphas keep their current values.
                if (position == 0 && passwordChecker.isPasswordEnabled()) {
                    if (!isBlurReady()) {

                        float blurValue = 0f;
                        if (position == 1) {
                            blurValue += percentage * 1.00f;
                        } else {
                            // Worked example: a percentage of 0.456 gives 0.544, which is
                            // truncated to 0.54 and scaled to 0.81 for the blur alpha and to
                            // 0.3645 for the tint.
                            blurValue = 1.00f - percentage;
                        }
                        blurValue = Math.min(blurValue, 1.00f);
                        // Casting to int drops digits past the second decimal, so the alpha
                        // changes in steps of 0.01 before scaling.
                        blurValue = ((int) (blurValue * 100)) / 100f;
                        blurValue = blurValue * 1.5f;
                        if (!isNotificationListEmpty()) {
                        }
                        // BOTH passes both mode checks, so the blur view and the tint are both
                        // updated.
                        BlurMode blurMode = BlurMode.BOTH;
                        if (blurMode != null) {
                            if (blurView != null) {
                                if (blurMode != BlurMode.TINT) {
                                    blurView.setAlpha(blurValue);
                                }
                            }
                            if (tintView != null) {
                                if (blurMode != BlurMode.BLURR) {
                                    tintView.setAlpha(blurValue * 0.45f);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        super.setupPager();
    }

    @Override
    protected void bindWallpaperView() {
        wallpaperView = (ImageView) findViewById(R.id.l_root_wallpaper_image_view);

    }

    @Override
    protected void setupWallpaper() {
        String wallpaper = LockScreenSettings.getWallpaperPath(getContext());
        String blurred = LockScreenSettings.getBlurredWallpaperPath(getContext());

        // Empty paths are swapped for a fixed non-empty string, as in RecoveryEmailDialog, because
        // Picasso rejects empty paths.
        String wallpaperUri = wallpaper.isEmpty() ? "test" : wallpaper;
        String blurredUri = blurred.isEmpty() ? "test" : blurred;
        Picasso.with(getContext()).load(wallpaperUri).into(wallpaperView);
        Picasso.with(getContext()).load(blurredUri).into(blurView);
        // The blurred layer starts invisible and is faded in by the pager's scroll listener.
        blurView.setAlpha(0);
    }

    @Override
    protected void setupBatteryView() {
        batteryIconView = (ImageView) findViewById(R.id.l_root_battery_image_view);
    }

    @Override
    protected void setupCellView() {
        cellIconView = (ImageView) findViewById(R.id.l_root_signal_image_view);
    }

    @Override
    protected void setupCarrierView() {
        operatorText = (TextView) findViewById(R.id.l_root_operator_text_view);
        TelephonyManager telephonyManager = (TelephonyManager)
                getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager.getNetworkOperatorName();
        operatorText.setText(carrierName);
    }

    @Override
    protected void setupSoundVolume() {
        Log.e("RootLayout", "initSoundVolume: ");
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Seeds lastVolume so the first observer call shows the indicator only if the ring volume
        // actually moved.
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        volumeIndicatorLayout = (LinearLayout) findViewById(R.id.volumeIndicatorLayout);
        soundVolumeLayout = (BlurringRelaltiveLayout) findViewById(R.id.soundVolumeLayout);
        soundVolumeLayout.setBlurredView(wallpaperView);
        soundVolumeLayout.setVisibility(GONE);

        // One bar per ring volume step, e.g. a maximum of 7 gives 7 bars. Width 0 with weight 1
        // splits the row equally, a 1 dp left margin separates the bars, and all of them share
        // this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins((int) DisplayUtils.dpToPx(1f, getResources().getDisplayMetrics()), 0, 0, 0);
        params.weight = 1;
        for (int i = 0; i < audioManager.getStreamMaxVolume(AudioManager.STREAM_RING); i++) {
            View volumeBar = new View(getContext());
            volumeBar.setBackgroundColor(Color.WHITE);
            volumeBar.setLayoutParams(params);
            volumeIndicatorLayout.addView(volumeBar);
        }

        // shows the ring volume indicator whenever the system settings change
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    // The ringer icon update has its own try so a failure there does not stop the
                    // volume check below.
                    centerView.slidingLayout.setRingerModeIcon(audioManager.getRingerMode());
                } catch (Exception ex) {
                }
                try {
                    // Any system setting change reaches here, so the volume is compared first. For
                    // example, going from 3 to 5 out of 7 shows bars 0 to 4 and hides bars 5 and
                    // 6.
                    if (lastVolume != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                        soundVolumeLayout.setVisibility(VISIBLE);
                        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        Log.e("RootLayout", "onChange: " + Integer.toString(lastVolume));
                        for (int i = 0; i < volumeIndicatorLayout.getChildCount(); i++) {
                            View volumeBar = volumeIndicatorLayout.getChildAt(i);
                            if (i < lastVolume) {
                                volumeBar.setVisibility(VISIBLE);
                            } else {
                                volumeBar.setVisibility(INVISIBLE);
                            }
                        }
                        // The indicator holds for 1500 ms, then fades over 700 ms, stays
                        // transparent through fillAfter, and is set GONE when the fade ends.
                        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                        alpha.setDuration(700);
                        alpha.setStartOffset(1500);
                        alpha.setFillAfter(true);
                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                soundVolumeLayout.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        soundVolumeLayout.startAnimation(alpha);
                        super.onChange(selfChange);
                    }


                } catch (Exception ex) {
                    // Any failure during the update hides the indicator instead of leaving it
                    // half-drawn.
                    soundVolumeLayout.setVisibility(GONE);
                }
            }
        };
        // The true flag also matches descendant URIs of the system settings, so changes to single
        // settings such as volume reach onChange. The observer is unregistered in
        // onDetachedFromWindow.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    @Override
    protected void setupWifiView() {
        wifiIconView = (ImageView) findViewById(R.id.l_root_wifi_signal_image_view);
    }

    @Override
    protected void setupBatteryIconProvider() {
        batteryIconProvider = new BrightnessCallback() {
            @Override
            public Integer getIconResource(float level, boolean charging) {
                // level is a fraction, e.g. 0.5 shows 50%. The battery text is updated as a side
                // effect of each icon lookup.
                batteryText.setText((int) (level * 100) + "%");
                return AppIconLoader.getBatteryIcon(level, charging);
            }
        };
    }

    @Override
    protected void setupCellIconProvider() {
        cellIconProvider = new CellIconProvider() {
            @Override
            public Integer getIconResource(CellInfo value) {
                return AppIconLoader.getCellSignalIcon(value.level);
            }
        };
    }

    @Override
    protected void setupWifiIconProvider() {
        wifiIconProvider = new NotificationIconProvider() {
            @Override
            public Integer getIconResource(int level) {
                return AppIconLoader.getWifiSignalIcon(level);
            }
        };
    }

    @Override
    protected void bindBlurView() {
        blurView = (ImageView) findViewById(R.id.l_root_blurred_wallpaper_image_view);
    }

    @Override
    protected void bindTintView() {
        tintView = findViewById(R.id.l_root_tint_view);
    }

    @Override
    protected boolean isNotificationListEmpty() {
        return !centerView.hasNotifications();
    }

    @Override
    public void requestNotifications() {
        // On supported versions the request names the stored notification packages and is
        // broadcast through the application context; otherwise a PinCodeSender task is run
        // instead.
        if (VersionUtils.isNotificationBroadcastSupported()) {

            ArrayList<String> packages = new ArrayList<>(LockScreenSettings.getNotificationPackages(getContext().getApplicationContext()));
            Intent request = IntentFactory.createNotificationRequest(new NotificationRequestBundle(packages));
            getContext().getApplicationContext().sendBroadcast(request);

            Log.d("RootLayout", "requestNotifications: Broadcast sent");
        } else {
            PinCodeSender sender = new PinCodeSender(getContext());
            sender.execute();
        }
        // the lock service fills the status bar of the lock screen it shows
        updateCellInfo();
    }

    @Override
    public void applySystemUiFlags() {
        if (VersionUtils.isSystemUiFlagsSupported()) {
            this.setSystemUiVisibility(UiFlags.getSystemUiFlags());
        }
    }

    @Override
    public void requestUnlock() {
        // The static listener hears each unlock request unless AppSettings suppresses activity
        // events.
        if (activityListener != null && !AppSettings.getInstance().isActivityEventSuppressed()) {
            activityListener.onActivityEvent();
        }
        updateCellInfo();
        // With a password set, the pager moves to the password page and unlocking waits for it;
        // without one, the controller unlocks at once. In both cases the screen-on-lock flag is
        // cleared afterwards.
        if (passwordChecker.isPasswordEnabled()) {
            Log.e("RootLayout", "request unlock password enabled");
            contentPager.showPasswordPage();
        } else {
            Log.e("RootLayout", "request unlock password disabled");
            controller.unlock();
        }
        setScreenOnLock(false);
    }

    public static void setActivityListener(ActivityListener listener) {
        activityListener = listener;
        Log.e("RootLayout", "unity setActivityListener: ");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases what setup and attach installed: the settings observer, the screen receiver,
        // and the lock screen's screen-off timeout, which is replaced by the value saved in
        // onAttachedToWindow.
        if (volumeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        }
        unregisterScreenReceiver();
        if (DeviceSettings.canWriteSettings(getContext())) {
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    FeedbackStorage.getScreenOffTimeout(getContext()));
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void startPendingIntent(PendingIntent pendingIntent) {
        super.startPendingIntent(pendingIntent);
        Log.e("RootLayout", "unlock onNotificationIntentChosen: ");

        // Launching a notification's intent also runs the unlock flow, so the password page
        // appears when a password is set.
        requestUnlock();
    }

    @Override
    public void onWakeLockRequested() {
        Log.e("RootLayout", "onWakeLockRequested: ");
        controller.acquireWakeLock();
    }

    @Override
    public boolean canBlur() {
        // Both blur decisions are delegated to the center view's swipe and unlock state.
        return centerView.isSwipeAllowed();
    }

    @Override
    public boolean shouldUnblur() {
        return centerView.isUnlockAllowed();
    }

    private void registerScreenReceiver() {

        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        getContext().registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // e.g. on a second detach; the exception is caught and printed.
        try {
            if (screenReceiver != null) {

                getContext().unregisterReceiver(screenReceiver);
            }

        } catch (IllegalArgumentException argException) {
            argException.printStackTrace();
        }
    }

    private void resetLockState() {
        // Any exception, for instance from passwordChecker or contentPager not yet being assigned
        // when a screen-off broadcast arrives, is ignored so the reset never stops the receiver.
        try {
            passwordChecker.reset();
            contentPager.resetPage();
        } catch (Exception x) {

        }

    }

    @Override
    public void refreshTime() {
        centerView.refreshTime();
    }

    @Override
    public void refreshDate() {
        centerView.refreshDate();
    }

    @Override
    public void startIntent(Intent intent) {
        controller.launchIntent(intent);
        // Makes the same password-or-unlock choice as requestUnlock, but calls unlock directly,
        // without notifying the activity listener or clearing the screen-on-lock flag.
        if (passwordChecker.isPasswordEnabled()) {
            contentPager.showPasswordPage();
        } else {
            unlock();
        }
    }

    public interface ActivityListener {
        void onActivityEvent();
    }

    /**
     * In this class only BOTH is used, by the pager scroll listener; TINT skips the blur alpha and
     * BLURR skips the tint alpha.
     */
    public enum BlurMode {
        TINT, BLURR, BOTH
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    // Each screen-on sets the system timeout to 5500 ms while the lock screen is
                    // shown; the user's value saved on attach is put back on detach.
                    if (DeviceSettings.canWriteSettings(getContext())) {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                                5500);
                    }
                    updateCellInfo();
                    centerView.updateCrashlyticsFlags();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Turning the screen off resets the password entry and the pager page so the
                    // next wake starts from the beginning.
                    screenOff = true;
                    resetLockState();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    screenOff = false;
                    break;

            }
        }
    }
}

package com.caldano.lockscreentemplate.ui.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldano.lockscreentemplate.callback.BrightnessCallback;
import com.caldano.lockscreentemplate.callback.CellIconProvider;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks2;
import com.caldano.lockscreentemplate.callback.NotificationIconProvider;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.caldano.lockscreentemplate.util.LockScreenSettings;

/**
 * Base class for lockscreen
 */
public abstract class LockScreenBaseView extends RelativeLayout implements LockScreenCallbacks2 {

    /**
     * Blur state is the alpha of blurView, not a stored flag, so isBlurred() needs blurView to be
     * non-null.
     */
    private static final String LOG_TAG = LockScreenBaseView.class.getCanonicalName();
    protected View tintView;

    protected LinearLayout volumeIndicatorLayout;
    protected LockScreenViewPager contentPager;
    protected ImageView wallpaperView, blurView;
    protected ImageView batteryIconView;
    protected ImageView wifiIconView;
    protected ImageView cellIconView;
    protected TextView operatorText;
    protected BrightnessCallback batteryIconProvider;
    protected NotificationIconProvider wifiIconProvider;
    protected CellIconProvider cellIconProvider;
    private CellInfo cellInfo;
    protected LockScreenCallbacks controller;

    private boolean isBlurred = false;

    /**
     * These abstract hooks run inside the superclass constructor, before any subclass field
     * initializers. A value a subclass assigns here can be overwritten by its own field
     * initializer.
     */
    public LockScreenBaseView(Context context, LockScreenCallbacks controller) {
        super(context);
        this.controller = controller;
        inflateViews(context);
        bindWallpaperView();
        bindBlurView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the full setup to a later pass of the message loop, after attaching has
        // finished. Each attach repeats it, so bindWallpaperView and bindBlurView run again and must
        // tolerate repeated calls.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                initializeAll();
            }
        });
    }

    /**
     * setupCellView, setupCarrierView and setupCellIconProvider run before updateCellInfo, so a
     * CellInfo set earlier is applied once the icon view, the carrier text and the provider exist.
     */
    protected void initializeAll() {
        bindWallpaperView();
        bindBlurView();
        bindTintView();
        setupPager();
        setupBatteryIconProvider();
        setupBatteryView();
        setupCellView();
        setupCarrierView();
        setupCellIconProvider();
        setupWifiView();
        setupWifiIconProvider();
        setupWallpaper();
        requestNotifications();
        updateCellInfo();
        setupSoundVolume();

    }

    /**
     * setup pager
     */
    protected void setupPager() {
        contentPager.initialize();
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Each setupPager call adds another listener with its own flag. Every attach can
            // therefore report onFirstPageReached once more.
            Boolean hasScrolled = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // notifies only once, when the first page is almost fully in view
                if (position == 0 && positionOffset < 0.05 && !hasScrolled) {
                    onFirstPageReached();
                    hasScrolled = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Moving off the first page drops any queued intent or pending intent, so the
                // controller has nothing left to start from it.
                if (position != 0) {
                    controller.setPendingIntentToStart(null);
                    controller.setIntentToStart(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * inflate layout
     */
    protected abstract void inflateViews(Context context);

    /**
     * find the wallpaper view
     */
    protected abstract void bindWallpaperView();

    /**
     * find the blurred wallpaper view
     */
    protected abstract void bindBlurView();

    /**
     * find the tint over the wallpaper
     */
    protected abstract void bindTintView();

    /**
     * The icon shows only for levels 2 to 4. For example, 3 shows the provider's icon, while 0, 1
     * or 5 hide it. A missing view or provider triggers setup first, and if either is still null
     * nothing changes.
     */
    public void updateWifiIcon(int level) {
        if (wifiIconView == null) {
            setupWifiView();
        }
        if (wifiIconProvider == null) {
            setupWifiIconProvider();
        }
        if (wifiIconView != null && wifiIconProvider != null) {
            if (level < 5 && level > 1) {
                wifiIconView.setVisibility(VISIBLE);
                wifiIconView.setImageResource(wifiIconProvider.getIconResource(level));
            } else {
                wifiIconView.setVisibility(GONE);
            }
        }
    }

    /**
     * set the battery icon supplied by the provider, for a level from 0 to 1
     */
    public void updateBatteryIcon(float level, boolean charging) {
        if (batteryIconProvider != null && batteryIconView != null) {
            batteryIconView.setImageResource(batteryIconProvider.getIconResource(level, charging));
        }
    }

    public void setCellInfo(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
        updateCellInfo();
    }

    /**
     * A null CellInfo leaves the current icon and operator text untouched. The icon and the text
     * are each updated only when their own view exists.
     */
    private void updateCellInfo() {
        if (cellInfo != null) {
            Log.e(LOG_TAG, "cellInfoChanged: "+ Integer.toString(cellInfo.level));
            if (cellIconProvider != null && cellIconView != null) {
                cellIconView.setImageResource(cellIconProvider.getIconResource(cellInfo));
            }
            if (operatorText != null) {
                operatorText.setText(cellInfo.operator);
            }
        }
    }

    /**
     * setup the ring volume indicator
     */
    protected abstract void setupSoundVolume();

    /**
     * set the battery icon provider
     */
    protected abstract void setupBatteryIconProvider();

    /**
     * setup the wallpaper for the view
     */
    protected abstract void setupWallpaper();

    /**
     * setup the battery view
     */
    protected abstract void setupBatteryView();

    /**
     * set the cell signal icon provider
     */
    protected abstract void setupCellIconProvider();

    /**
     * setup the cell signal view
     */
    protected abstract void setupCellView();

    /**
     * setup the carrier view
     */
    protected abstract void setupCarrierView();

    /**
     * set the wifi signal icon provider
     */
    protected abstract void setupWifiIconProvider();

    /**
     * setup the wifi signal view
     */
    protected abstract void setupWifiView();
    /**
     * whether the lockscreen is enabled
     */
    protected boolean isLockEnabled() {
        return LockScreenSettings.isLockScreenEnabled(getContext());
    }

    /**
     * ask for the notifications to list, once set up
     */
    public abstract void requestNotifications();

    /**
     * whether no notification is listed
     */
    protected abstract boolean isNotificationListEmpty();

    /**
     * hide the system bars over the lockscreen
     */
    public abstract void applySystemUiFlags();

    /**
     * swiping to the first page asks for the unlock
     */
    protected void onFirstPageReached() {
        requestUnlock();
    }

    /**
     * locks the lockscreen
     */
    @Override
    public void lock() {
        controller.lock();
    }

    @Override
    public void unlock() {
        controller.unlock();
    }

    /**
     * passes the intent to the controller
     */
    @Override
    public void startIntent(Intent intent) {
        controller.setIntentToStart(intent);
    }

    /**
     * start a pending intent
     */
    @Override
    public void startPendingIntent(PendingIntent pendingIntent) {
        controller.setPendingIntentToStart(pendingIntent);
    }

    @Override
    public void launchIntent(Intent intent) {
        startIntent(intent);
    }

    @Override
    public void launchPendingIntent(PendingIntent pendingIntent) {
        startPendingIntent(pendingIntent);
    }

    /**
     * an open ad asks for the unlock
     */
    @Override
    public void onAdClicked() {
        requestUnlock();
    }

    /**
     * the pages do not move while the panel is open
     */
    @Override
    public void setPanelCollapsed(boolean collapsed) {
        setPagingLocked(!collapsed);
    }

    /**
     * a new notification wakes the screen
     */
    @Override
    public void onNotificationArrived() {
        onWakeLockRequested();
    }

    /**
     * the swiped notification's pending intent follows through launchPendingIntent
     */
    @Override
    public void onNotificationSwiped(boolean swiped) {
    }

    /**
     * the pages do not move under the quick reply overlay
     */
    @Override
    public void setQuickReplyVisible(boolean visible) {
        setPagingLocked(visible);
    }

    @Override
    public void onQuickReplyViewRemoved() {
        applySystemUiFlags();
    }

    /**
     * disallows or allows the pager to intercept touch events of its children
     */
    @Override
    public void setInterceptDisabled(boolean disabled) {
        contentPager.requestDisallowInterceptTouchEvent(disabled);
    }

    /**
     * Subclasses override this to stop onBlurChanged from removing the blur.
     */
    public boolean shouldUnblur() {
        return true;
    }

    /**
     * Subclasses override this to stop onBlurChanged from applying the blur.
     */
    public boolean canBlur() {
        return true;
    }

    @Override
    public void onBlurChanged(boolean on) {
        Log.e(LOG_TAG, "on: " + on + " is blurred: " + isBlurred() + " shouldUnburr: " + shouldUnblur());
        // && binds tighter than ||. Blur is applied only if not already blurred and canBlur(), and
        // removed only if blurred and shouldUnblur().
        if (on && !isBlurred() && canBlur() || !on && isBlurred() && shouldUnblur()) {
            setBlur(on);
        }
    }

    /**
     * lock the paging of the viewpager
     */
    @Override
    public void setPagingLocked(boolean locked) {
        if (locked) {
            contentPager.lockPaging();
        } else {
            contentPager.unlockPaging();
        }
    }

    /**
     * Fades the blur overlay fully in or out over 500 ms. Does nothing when there is no blurView.
     */
    synchronized protected void setBlur(boolean on) {
        if (blurView != null) {
            float alpha;
            alpha = on ? 1f : 0f;
            blurView.animate().alpha(alpha).setDuration(500).setStartDelay(0).start();
        }
    }

    protected boolean isBlurred() {
        // Any alpha above zero counts, so a fade-out still running reads as blurred.
        return blurView.getAlpha() != 0f;
    }



}

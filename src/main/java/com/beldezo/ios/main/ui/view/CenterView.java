/*
 * Builds the lock screen's central screen from a time and date block, a swipeable notification
 * list, a music controller, an ad container and a sliding wallpaper panel, and relays their events
 * to the LockScreenCallbacks2 it is given. The constructor inflates and wires the children.
 * onAttachedToWindow adds the unlock hint, the sliding panel and the screen-state receiver, and
 * onDetachedFromWindow cancels the delayed swipe enabling and unregisters that receiver.
 * Notifications enter through the listener methods and are stored in the adapter. They leave when
 * opened, swiped right, deleted, answered by quick reply or removed by the system; a quick reply
 * swaps this view for a separate window until it is sent or closed.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.caldano.lockscreentemplate.action.NotificationActions;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks2;
import com.caldano.lockscreentemplate.callback.NotificationListener;
import com.caldano.lockscreentemplate.callback.TimeUpdatable;
import com.caldano.lockscreentemplate.receiver.ScreenStateReceiver;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.UiFlags;
import com.caldano.lockscreentemplate.ui.view.NotificationRecyclerView;
import com.beldezo.ios.main.ui.notifications.NotificationAdapter;
import com.beldezo.ios.main.ui.settings.QuickReplySettings;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.ui.slidingpanel.SlidingLayout;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.main.util.FixLinearLayoutManager;
import com.beldezo.ios.main.util.FontUtils;
import com.beldezo.ios.remotecontroller.model.MusicVisibility;
import com.beldezo.ios.remotecontroller.view.RemoteMusicControllerView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.picasso.Picasso;
import com.vera.iphone.lockscreen.R;
import caldano.com.adslibrary.AdBuilder;
import caldano.com.adslibrary.AdNetwork;
import caldano.com.adslibrary.listener.AdListener2;

import java.util.concurrent.atomic.AtomicBoolean;

public class CenterView extends RelativeLayout implements NotificationListener, TimeUpdatable,
        NotificationAdapter.NotificationActionListener, SlidingLayout.PanelExpansionListener, QuickReplyView.QuickReplySendListener,
        QuickReplyView.QuickReplyCloseListener, RemoteMusicControllerView.MusicControllerListener {

    private TimeDateView timeDateView;
    private View tintView;
    private NotificationRecyclerView notificationList;
    private NotificationAdapter notificationAdapter;
    public SlidingLayout slidingLayout;
    /**
     * While true, the list's touch listener consumes every touch so the list does not scroll;
     * recycling any row resets it to false.
     */
    private AtomicBoolean scrollBlocked = new AtomicBoolean(false);
    private ScreenStateReceiver screenReceiver;
    protected RemoteMusicControllerView musicController;
    private volatile boolean musicVisible;
    private QuickReplyView quickReplyView;
    /**
     * Handler and runnable are kept so onDetachedFromWindow can cancel the pending swipe enabling.
     */
    private Handler handler;
    private Runnable enableRunnable;
    private LockScreenCallbacks2 callbacks;
    /**
     * Stays false until enableRunnable runs; onNotificationPosted reads it to decide whether to
     * call onNotificationArrived.
     */
    private boolean swipeEnabled = false;


    public CenterView(Context context, LockScreenCallbacks2 callbacks) {
        super(context);
        this.callbacks = callbacks;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so the shimmer, the panel lookup and the wallpaper load repeat
        // after each detach and reattach; registerScreenReceiver does nothing if a receiver is
        // still held.
        setupUnlockText();
        setupSlidingPanel();
        registerScreenReceiver();
    }

    private void init() {
        Log.e("CenterView", "INIT");
        // Order matters: the children must be inflated before setupAds looks up the ad container
        // and before the list is found, and the adapter must exist before setupNotificationList
        // attaches it.
        inflateViews();
        setupAds();
        notificationAdapter = new NotificationAdapter(getContext(), this);
        setupNotificationList();
        // Fills the time and date once at construction; later updates come through refreshTime and
        // refreshDate.
        refreshTime();
        refreshDate();
        setMusicListener();
        scheduleSwipeEnable();
    }

    private void setupAds() {
        Log.e("CenterView", "showAds: ");
        AdBuilder.with(getContext(), "ADMOB_APP_ID")
                .setContainer((ViewGroup) findViewById(R.id.fbNativeAdContainer))
                .setAdUnitIds("ADMOB_AD_UNIT_ID", "FACEBOOK_PLACEMENT_ID")
                .setNetwork(AdNetwork.FACEBOOK)
                .setAutoRefresh(true, 4)
                .setConfig(AppSettings.getInstance().getAdConfig())
                .setListener(new AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("CenterView", "onAdLoaded");
                        // A loaded ad takes the place of the music controller and the notification
                        // list; onAdClosed shows only the list again, so the controller stays
                        // hidden.
                        musicController.setVisibility(GONE);
                        notificationList.setVisibility(GONE);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("CenterView", "onAdClosed");
                        notificationList.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("CenterView", "onAdClicked");
                        callbacks.onAdClicked();
                    }
                }).load();
    }

    // new notifications are only reported to the callbacks after a short delay
    private void scheduleSwipeEnable() {
        handler = new Handler();
        enableRunnable = new Runnable() {
            @Override
            public void run() {
                swipeEnabled = true;
            }
        };
        // 4000 ms after construction. The runnable is removed on detach and not posted again on
        // reattach, so a view detached before then keeps swipeEnabled false.
        handler.postDelayed(enableRunnable, 4000);
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.view_center, this);
        timeDateView = (TimeDateView) findViewById(R.id.v_center_time_date);
        tintView = findViewById(R.id.v_center_tint_view);
        musicController = (RemoteMusicControllerView) findViewById(R.id.remote_music_controller_view);

    }

    public boolean isMusicControllerShown() {
        boolean result = false;
        // True only for VISIBLE; INVISIBLE and GONE both give false.
        switch (musicController.getVisibility()) {
            case VISIBLE:
                result = true;
                break;
        }
        return result;
    }

    private void setMusicListener() {
        musicController.setMusicControllerListener(this);
    }

    private void setupNotificationList() {
        notificationList = (NotificationRecyclerView) findViewById(R.id.v_center_notification_recycler);
        notificationList.setOverScrollMode(OVER_SCROLL_NEVER);
        notificationList.setLayoutManager(new FixLinearLayoutManager(getContext()));
        notificationList.setAdapter(notificationAdapter);
        notificationList.setBackgroundColor(getResources().getColor(R.color.fully_transparent));
        notificationList.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                scrollBlocked.set(false);
            }
        });
        notificationList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, which keeps the list from scrolling while
                // scrollBlocked is set.
                return scrollBlocked.get();
            }
        });
        // Handles the swipes defined in swipeCallback; dragging to reorder is off.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(notificationList);
        // The receiver is registered from the constructor path and again on each attach, and
        // released in onDetachedFromWindow.
        registerScreenReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(enableRunnable);
        unregisterScreenReceiver();
        super.onDetachedFromWindow();
    }

    /*
    Unlock hint text
    */
    private void setupUnlockText() {
        ShimmerTextView swipeText = (ShimmerTextView) findViewById(R.id.v_center_unlock_text);
        // The shown text comes from FeedbackStorage, which is given the swipe_to_unlock string
        // resource as its second argument.
        swipeText.setText(FeedbackStorage.getUnlockText(getContext(), getContext().getResources().getString(R.string.swipe_to_unlock)));
        FontUtils.applyTypeface(getContext(), swipeText, FontUtils.FontType.ROBOTO_LIGHT);
        Shimmer shimmer = new Shimmer();
        // A left-to-right sweep lasting 2000 ms, starting after a 1000 ms delay.
        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_LTR).setDuration(2000).setStartDelay(1000);
        shimmer.start(swipeText);
    }

    private void setupSlidingPanel() {
        // slidingLayout is assigned only here, on attach, so onArtworkChanged and
        // updateCrashlyticsFlags depend on the view having been attached first.
        slidingLayout = (SlidingLayout) findViewById(R.id.v_center_sliding_layout);
        // The stored wallpaper path is parsed as a Uri and loaded into the panel by Picasso.
        Uri imageUri = Uri.parse(LockScreenSettings.getWallpaperPath(getContext()));
        Picasso.with(getContext()).load(imageUri).into(slidingLayout);

        ImageView anchor = (ImageView) findViewById(R.id.v_center_sliding_anchor);
        anchor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down first tells the panel that the anchor was touched. Every event of the
                // gesture is then forwarded to the panel's own touch handling, and returning true
                // keeps the later move and up events coming here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        slidingLayout.onAnchorTouch();
                        break;
                }
                slidingLayout.onTouch(slidingLayout, event);
                return true;
            }
        });
        slidingLayout.setPanelExpansionListener(this);

        slidingLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The open panel takes the touches made on it, so none reach the list beneath. A
                // down on it while it is expanded collapses it.
                boolean result = slidingLayout.getPanelState() != SlidingLayout.PanelState.COLLAPSED;
                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        slidingLayout.getPanelState() == SlidingLayout.PanelState.EXPANDED) {
                    slidingLayout.collapsePanel();
                    result = true;
                }
                return result;
            }
        });
    }
    /*
    TIME & DATE
     */

    @Override
    public void refreshTime() {
        timeDateView.refreshTime();
    }

    @Override
    public void refreshDate() {
        timeDateView.refreshDate();
    }



    /*
    Panel behaviour
     */

    @Override
    public void onPanelStateChanged(SlidingLayout.PanelState state) {
        // EXPANDED and ANCHORED both report the panel as not collapsed, and EXPANDED also logs an
        // analytics event; any other state leaves the callbacks' flag as it was.
        switch (state) {
            case EXPANDED:
                AppEventsLogger.newLogger(getContext()).logEvent("AdPlaces Sliding Expanded");
                callbacks.setPanelCollapsed(false);
                break;
            case ANCHORED:
                callbacks.setPanelCollapsed(false);
                break;
            case COLLAPSED:
                callbacks.setPanelCollapsed(true);
                break;
        }
    }

    @Override
    public void onPanelSlide(float slideOffset) {
        // Tint alpha grows with the square of the offset and peaks at 0.5: offset 0.5 gives 0.125
        // and offset 1 gives 0.5.
        tintView.setAlpha(slideOffset * slideOffset / 2);
    }

    @Override
    public void onPanelAnchored(int anchorId, float anchorOffset) {

    }

    @Override
    public void onIntentReceived(Intent intent) {
        // onNotificationOpen uses this for the quick reply settings screen; launching is left to
        // the callbacks.
        callbacks.launchIntent(intent);
    }

    public boolean isSwipeAllowed() {
        return true;
    }

    public boolean isUnlockAllowed() {
        return true;
    }

    private void registerScreenReceiver() {
        // The null check makes repeated calls register only once; unregisterScreenReceiver clears
        // the field so that the next attach registers a fresh receiver.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(this);
            getContext().registerReceiver(screenReceiver, IntentFactory.createFilter());
        }
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            getContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /*
    Notifications
     */

    @Override
    public void onNotificationPosted(BaseNotification notification) {
        // The row is added whatever swipeEnabled holds; only the onNotificationArrived call is
        // gated.
        notificationAdapter.addNotification(notification);
        if (swipeEnabled) {
            callbacks.onNotificationArrived();
        }
    }

    @Override
    public void onNotificationRemoved(BaseNotification notification) {
        Log.e("CenterView", "onNotificationRemoved: ");
        notificationAdapter.removeNotification(notification);
    }

    public boolean hasNotifications() {
        return !notificationAdapter.isEmpty();
    }

    /*
    MUSIC
     */

    @Override
    public void onArtworkChanged(Bitmap bitmap) {
        Log.e("CenterView", "onArtworkChanged: ");
        // Null or recycled bitmaps are ignored. callbacks must also implement
        // MusicControllerListener, or the casts here and in onMusicVisibilityChanged throw
        // ClassCastException.
        if (bitmap != null && !bitmap.isRecycled()) {
            ((RemoteMusicControllerView.MusicControllerListener) callbacks).onArtworkChanged(bitmap);
            slidingLayout.setArtwork(bitmap, true);
        }
    }

    @Override
    public void onMusicVisibilityChanged(MusicVisibility musicVisibility) {
        // Only VISIBLE and GONE change musicVisible; any other value leaves it as it was, and
        // every value is forwarded to the callbacks.
        switch (musicVisibility) {
            case VISIBLE:
                musicVisible = true;
                break;
            case GONE:
                musicVisible = false;
                break;
        }
        ((RemoteMusicControllerView.MusicControllerListener) callbacks).onMusicVisibilityChanged(musicVisibility);
    }

    /*
    Swipe action for notifications
     */

    private ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        // The constructor above sets no drag directions and swipes both ways; returning false here
        // means rows are never moved.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        // Only a right swipe acts; a left swipe does nothing here.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // swiped right: open the notification
            if (swipeDir == ItemTouchHelper.RIGHT) {
                Log.e("CenterView", "onSwiped: ");
                callbacks.onNotificationSwiped(true);
                // The swipe is reported first; then the row is removed, its pending intent is
                // launched and the notification is cancelled.
                openNotification(((NotificationAdapter.NotificationViewHolder) viewHolder).getNotification());
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only contentView follows the finger, and super is not called, so the default
            // translation of the whole item is not applied. On a left drag the action content
            // fades in with the distance: on a 400 px wide row, dX of -100 gives alpha 0.25 and
            // the full width gives 1. A right drag leaves that alpha unchanged.
            NotificationAdapter.NotificationViewHolder viewHolderLocal = (NotificationAdapter.NotificationViewHolder) viewHolder;
            if (viewHolderLocal.itemView != null) {
                viewHolderLocal.contentView.setTranslationX(dX);
                if (dX < 0) {
                    float total = viewHolderLocal.getWidth();
                    viewHolderLocal.actionContent.setAlpha(-dX / total);
                }
            } else {
                AppEventsLogger.newLogger(getContext()).logEvent("itemView null");
            }

        }
    };

    public void updateCrashlyticsFlags() {
        // Records the two quick reply settings as crash report keys, then refreshes the panel. A
        // failure there, including slidingLayout not being set yet before attach, is printed
        // rather than thrown.
        Crashlytics.setBool("SmsQuick", LockScreenSettings.isSmsQuickReplyEnabled(getContext()));
        Crashlytics.setBool("QuickReply", LockScreenSettings.isQuickReplyEnabled(getContext()));
        try {
            slidingLayout.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isQuickReplyable(BaseNotification notification) {
        boolean result;
        // A plain Notification can be answered only when it carries a remote action intent; a
        // ReplyMessageNotification always can, and any other type cannot.
        if (notification instanceof Notification) {
            result = ((Notification) notification).remoteActionPendingIntent != null;
        } else if (notification instanceof ReplyMessageNotification) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void hideForQuickReply() {
        // Hides this view and tells the callbacks a quick reply is showing; removeQuickReplyView
        // reverses both.
        setVisibility(GONE);
        callbacks.setQuickReplyVisible(true);
    }

    private void removeQuickReplyView() {
        // This is the application context's window manager, the same one onNotificationOpen used
        // to add quickReplyView.
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(quickReplyView);
        callbacks.onQuickReplyViewRemoved();
        callbacks.setQuickReplyVisible(false);
        setVisibility(VISIBLE);
    }

    @Override
    public void onQuickReplySent(String text, BaseNotification notification) {
        // The reply window is removed and the row dropped before the reply is sent.
        removeQuickReplyView();
        notificationAdapter.removeNotification(notification);
        NotificationActions.sendReply(notification, getContext(), text);
    }

    @Override
    public void onQuickReplyClosed() {
        removeQuickReplyView();
    }

    // adapter listeners
    @Override
    public void onNotificationOpen(BaseNotification notification) {
        // A null notification is ignored. A replyable notification opens the quick reply window
        // when quick reply is on, or the quick reply settings screen when it is off; any other
        // notification is opened directly.
        if (notification != null) {
            if (isQuickReplyable(notification)) {
                if (AppSettings.getInstance().isQuickReplyEnabled()) {
                    hideForQuickReply();
                    quickReplyView = new QuickReplyView(getContext());
                    quickReplyView.setSendButtonListener(this);
                    quickReplyView.setCloseButtonListener(this);
                    quickReplyView.setNotificationData(notification);
                    WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    // The reply view is added as its own window with the layout params from
                    // UiFlags, so it is not a child of this view and must be taken down through
                    // the window manager.
                    windowManager.addView(quickReplyView, UiFlags.createLayoutParams());
                } else {
                    onIntentReceived(new Intent(getContext(), QuickReplySettings.class));
                }
            } else {
                openNotification(notification);
            }
        }
    }

    /** Removes the row, launches the notification's pending intent and cancels it on the device. */
    private void openNotification(BaseNotification notification) {
        notificationAdapter.removeNotification(notification);
        callbacks.launchPendingIntent(notification.pendingIntent);
        cancelNotification(notification);
    }

    private void cancelNotification(BaseNotification notification) {
        // Sends a broadcast built from the notification's package name, tag, id and key; callers
        // remove the row from the adapter themselves.
        Intent broadcastIntent = IntentFactory.createCancelIntent(notification.packageName, notification.tag, notification.id, notification.key);
        getContext().sendBroadcast(broadcastIntent);
    }

    @Override
    public void onNotificationDelete(BaseNotification notification) {
        // Unlike openNotification, this removes and cancels the notification without launching its
        // pending intent.
        Log.e("CenterView", "onItemDeleteClick: ");
        notificationAdapter.removeNotification(notification);
        cancelNotification(notification);
    }
}

/*
 * Feeds a RecyclerView with notification rows and keeps its in-memory list in step with the add
 * and remove calls of NotificationListener. addNotification and removeNotification only post a
 * task to a Handler, so every change to the list, including the delayed sort, runs one at a time
 * on the thread that built the adapter. An add or a replacement schedules a sort 200 ms later,
 * which reorders the whole list and signals a full data change. Bound rows forward open and delete
 * clicks to a NotificationActionListener, and bound holders are remembered so invalidateHolders
 * can redraw their blurred backgrounds.
 */
package com.beldezo.ios.main.ui.notifications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.caldano.lockscreentemplate.callbacks.NotificationListener;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.VersionUtils;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.ui.view.BlurringRelaltiveLayout;
import com.beldezo.ios.main.ui.view.CircularImageView;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.ui.view.swipe.SwipeableItem;
import com.beldezo.ios.main.util.AppIconLoader;
import com.vera.iphone.lockscreen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationAdapter
        extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
        implements NotificationListener {

    private final Context context;
    private NotificationActionListener listener;
    /**
     * Handed to each row's blurring layout when the row is bound. Rows bound before setBlurredView
     * is called receive null, and rows that are already bound keep their old view until they are
     * rebound.
     */
    private View blurredView;
    /**
     * Backing list in display order, so adapter position k is index k here. Only the handler's
     * runnables change it, and each change is followed by the matching change signal to
     * RecyclerView.
     */
    private List<BaseNotification> notifications = new ArrayList<BaseNotification>();
    /**
     * Holders bound since the most recent add. Each AddNotificationTask clears it, and each
     * successful bind appends to it with no duplicate check, so a holder bound twice appears
     * twice.
     */
    private List<NotificationViewHolder> viewHolders = new ArrayList<NotificationViewHolder>();
    /**
     * Read once in the constructor, so a later change to the setting only affects a newly created
     * adapter.
     */
    private boolean secureMode;
    /**
     * Only isEmpty synchronizes on this object.
     */
    private final Object lock = new Object();
    /**
     * Built without a Looper argument, so it runs posts on the looper of the thread that
     * constructs the adapter. That thread must therefore have a looper.
     */
    private final Handler handler = new Handler();
    /**
     * Sorts by BaseNotification's natural ordering, then signals a full data change because a sort
     * can move any row. Stable ids let RecyclerView keep matching rows to their holders across
     * that change.
     */
    private final Runnable sortRunnable = new Runnable() {
        @Override
        public void run() {
            Collections.sort(notifications);
            notifyDataSetChanged();

        }
    };


    /**
     * Number of removal tasks run since construction, mirrored into a Crashlytics custom key. It
     * rises even for a null argument or when nothing matches.
     */
    private int removedCount = 0;

    /**
     * The holder made by the most recent onCreateViewHolder call. It is replaced on each creation
     * and is not necessarily the last holder bound.
     */
    public NotificationViewHolder lastViewHolder;

    /**
     * Stable ids must be enabled before the adapter is attached to a RecyclerView, or
     * setHasStableIds throws. Once enabled, getItemId rather than position identifies rows.
     */
    public NotificationAdapter(Context context, NotificationActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.secureMode = LockScreenSettings.isSecureNotificationsEnabled(context.getApplicationContext());
        //Enable ViewHolder rebinding
        setHasStableIds(true);

        removedCount = 0;
        Log.e("NotificationRecyclerA", "NotificationRecyclerAdapter: "+ Integer.toString(removedCount));
        Crashlytics.setInt("NotificationsRemoved", removedCount);
    }

    public void setBlurredView(ImageView blurredView) {
        this.blurredView = blurredView;
    }

    /**
     * The layout id is read from AppSettings each time a holder is created. Holders created after
     * the setting changes use the new layout, while existing holders keep theirs. The id and the
     * resource name are recorded as Crashlytics keys.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        int layoutId = AppSettings.getInstance().getNotificationLayoutId();
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutId,
                        viewGroup,
                        false);

        Log.e("NotificationRecyclerA", "onCreateViewHolder: "+ context.getResources().getResourceEntryName(layoutId));
        Crashlytics.setInt("LayoutID", layoutId);
        Crashlytics.setString("LayoutName", context.getResources().getResourceEntryName(layoutId));

        lastViewHolder = new NotificationViewHolder(v);

        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.NotificationViewHolder holder, int position) {
        bindNotification(holder, position);
    }

    /**
     * Fills the holder from the notification at position, then replaces both button listeners with
     * ones that capture this notification, so a recycled holder reports the row it now shows. Any
     * exception, such as an index past the end of the list, is printed and swallowed, and the
     * holder is left out of viewHolders.
     */
    public void bindNotification(NotificationViewHolder holder, int position) {
        try{
            final BaseNotification notification = notifications.get(position);
            holder.bind(notification);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("NotificationRecyclerA", "onClick: deleteButton");
                    listener.onNotificationDelete(notification);
                }
            });
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("NotificationRecyclerA", "onClick: openButton");
                    listener.onNotificationOpen(notification);
                }
            });
            viewHolders.add(holder);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Adds a notification, or replaces the entry it duplicates. With keys, a duplicate is the
     * first entry of the same kind (both Notification or both ReplyMessageNotification) with an
     * equal key. Without keys, a duplicate is any entry with the same package name.
     */
    private class AddNotificationTask implements Runnable {
        private final BaseNotification notification;

        public AddNotificationTask(final BaseNotification notification) {
            this.notification = notification;
        }

        @Override
        public void run() {

            // Drops the holders recorded before this change; they are recorded again as
            // RecyclerView binds rows afresh.
            viewHolders.clear();
            boolean notificationFound = false;
            int i = 0;
            // Match by notification key where supported, otherwise by package name
            if (VersionUtils.supportsNotificationKeys()) {
                boolean addToList = true;
                if (VersionUtils.supportsNotificationKeys()) {
                    int k = 0;
                    // k advances only after an entry fails to match, so a break leaves k at the
                    // index of the match. Example: list [A, B, C] and an incoming key equal to
                    // B's: k is 0 at A and 1 at B, the loop breaks, and i becomes 1. With no
                    // match, k ends at the list size but is not used.
                    for (BaseNotification n : notifications) {
                        if (!notifications.isEmpty() && n instanceof Notification && notification instanceof Notification) {

                            if (((Notification) notification).key.equals(((Notification) n).key)) {
                                addToList = false;
                                break;
                            }

                        } else if (!notifications.isEmpty() && n instanceof ReplyMessageNotification && notification instanceof ReplyMessageNotification) {

                            if (((ReplyMessageNotification) notification).key.equals(((ReplyMessageNotification) n).key)) {
                                addToList = false;
                                break;
                            }
                        }
                        k++;
                    }
                    i = k;
                }
                if (addToList) {
                    notifications.add(notification);
                    // Announced as a single insertion at the end. The sort scheduled next moves it
                    // into its place 200 ms later.
                    notifyItemInserted(notifications.size() - 1);
                    scheduleSort();
                } else {
                    // Replaced in place with no change signal of its own. The row shows the new
                    // content once the scheduled sort's notifyDataSetChanged rebinds it.
                    notifications.set(i, notification);
                    scheduleSort();
                }
            } else {
                // Does not stop at the first hit: every entry from the same package is overwritten
                // with the incoming notification, and one sort is scheduled per overwritten entry.
                for (i = 0; i < notifications.size(); i++) {
                    if (notification.packageName.equals(notifications.get(i).packageName)) {
                        notifications.set(i, notification);
                        scheduleSort();
                        notificationFound = true;
                    }
                }
                if (!notificationFound) {
                    notifications.add(notification);
                    notifyItemInserted(notifications.size() - 1);
                    scheduleSort();
                }
            }
        }
    }

    /**
     * Returns at once and may be called from any thread. The list changes only when the posted
     * task runs, so isEmpty or getItemCount called right afterwards may not reflect it yet.
     */
    @Override
    public void addNotification(final BaseNotification notification) {

        handler.post(new AddNotificationTask(notification));
    }


    /**
     * Removes at most one entry and announces it as a single removal at its index. Without keys,
     * the first entry with the same package name is removed. With keys, an entry must match both
     * key and package; a ReplyMessageNotification argument is compared only with
     * ReplyMessageNotification entries, while a Notification argument may match either kind.
     */
    private class RemoveNotificationTask implements Runnable {
        private final BaseNotification notification;

        public RemoveNotificationTask(final BaseNotification notification) {
            this.notification = notification;
        }

        @Override
        public void run() {
            removedCount = removedCount + 1;
            Log.e("NotificationRecyclerA", "onNotificationRemoved: "+ Integer.toString(removedCount));
            Crashlytics.setBool("SmsQuick", LockScreenSettings.isSmsQuickReplyEnabled(context));
            Crashlytics.setBool("QuickReply", LockScreenSettings.isQuickReplyEnabled(context));
            Crashlytics.setInt("NotificationsRemoved", removedCount);
            // A null argument stops here, after the counter and the crash keys have been updated.
            if(notification != null) {
                if (!VersionUtils.supportsNotificationKeys()) {
                    // Returns right after removing the first same-package entry, so any later
                    // entries from that package stay.
                    for (int k = 0; k < notifications.size(); k++) {
                        if (notifications.get(k).packageName.equals(notification.packageName)) {
                            notifications.remove(k);
                            notifyItemRemoved(k);
                            // The keyless path also resorts and rebinds everything; the keyed
                            // paths below signal only the single removal, since removing an item
                            // leaves the rest in order.
                            scheduleSort();
                            return;
                        }
                    }

                } else {
                    if (notification instanceof Notification) {
                        String nKey = ((Notification) notification).key;
                        String packageName = ((Notification) notification).packageName;

                        // For each entry, the ReplyMessageNotification test comes before the
                        // Notification test. The loop stops at the first entry whose key and
                        // package both match.
                        for (int k = 0; k < notifications.size(); k++) {
                            BaseNotification n = notifications.get(k);

                            if (n instanceof ReplyMessageNotification) {
                                if (((ReplyMessageNotification) n).key.equals(nKey) && (((ReplyMessageNotification) n).packageName.equals(packageName))) {
                                    notifications.remove(k);
                                    notifyItemRemoved(k);
                                    return;
                                }
                            } else if (n instanceof Notification) {
                                if (((Notification) n).key.equals(nKey) && (((Notification) n).packageName.equals(packageName))) {
                                    notifications.remove(k);
                                    notifyItemRemoved(k);
                                    return;
                                }
                            }
                        }
                    } else if (notification instanceof ReplyMessageNotification) {
                        String nKey = ((ReplyMessageNotification) notification).key;
                        String packageName = ((ReplyMessageNotification) notification).packageName;

                        for (int k = 0; k < notifications.size(); k++) {
                            BaseNotification n = notifications.get(k);
                            if ((n instanceof ReplyMessageNotification) && ((ReplyMessageNotification) n).key.equals(nKey) && (((ReplyMessageNotification) n).packageName.equals(packageName))) {
                                notifications.remove(k);
                                notifyItemRemoved(k);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues on the same handler as addNotification, and the handler runs posts in order. A remove
     * posted after an add of the same notification therefore finds it in the list.
     */
    @Override
    public void removeNotification(final BaseNotification notification) {

        handler.post(new RemoveNotificationTask(notification));
    }

    /**
     * Reflects only the tasks that have already run; adds or removes still queued on the handler
     * are not counted.
     */
    public boolean isEmpty() {
        synchronized (lock) {
            return notifications.isEmpty();
        }
    }

    /**
     * Asks each recorded holder's blurring layout to redraw, skipping null entries. Holders not
     * bound since the last add are not reached.
     */
    public void invalidateHolders() {
        for (NotificationViewHolder holder : viewHolders) {
            if (holder != null) holder.refreshBlur();
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable id of the row's own notification: its package and key (the key names package, tag and id).
        BaseNotification notification = notifications.get(position);
        return (notification.packageName + notification.key).hashCode();
    }

    /**
     * Receives clicks from a row's open and delete buttons, on the UI thread. Each call carries
     * the notification the row was bound to when its listeners were set.
     */
    public interface NotificationActionListener {

        void onNotificationOpen(BaseNotification notification);

        void onNotificationDelete(BaseNotification notification);
    }

    /**
     * Caches one row's subviews and remembers the notification the row shows. As a SwipeableItem,
     * it reports the width of the action area, not of the whole row.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements SwipeableItem {

        private final CircularImageView iconCircle;
        private final ImageView iconView;
        private final TextView textView;
        private final TextView timeView;
        private final TextView titleView;
        private final TextView appNameView;
        public final View contentView;
        public final LinearLayout actionContent;
        public final TextViewWithFont openButton;
        public final TextViewWithFont deleteButton;
        private BaseNotification notification;
        private final BlurringRelaltiveLayout blurringLayout;


        /**
         * Every layout that AppSettings may return must contain these ids with these view types. A
         * missing id leaves its field null, which fails when that view is first used. A view of
         * another type fails the cast here.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);
            blurringLayout = (BlurringRelaltiveLayout) itemView.findViewById(R.id.blurring_view_noti);
            iconCircle = (CircularImageView) itemView.findViewById(R.id.notification_icon_image_view_circle);
            iconView = (ImageView) itemView.findViewById(R.id.notification_icon_image_view);
            titleView = (TextView) itemView.findViewById(R.id.notification_title_text_view);
            timeView = (TextView) itemView.findViewById(R.id.notification_time_text_view);
            textView = (TextView) itemView.findViewById(R.id.notification_text_text_view);
            appNameView = (TextView) itemView.findViewById(R.id.notification_app_name_text_view);
            contentView = itemView.findViewById(R.id.main_notification_content);
            actionContent = (LinearLayout) itemView.findViewById(R.id.action_notification_content);
            openButton = (TextViewWithFont) itemView.findViewById(R.id.notification_open);
            deleteButton = (TextViewWithFont) itemView.findViewById(R.id.notification_delete);
        }


        public void refreshBlur() {
            blurringLayout.invalidate();
        }

        /**
         * Picks the open button's label. Checked in order: a Notification is replyable only when
         * it has a remoteActionPendingIntent, a ReplyMessageNotification is always replyable, and
         * any other kind is not.
         */
        private boolean hasReplyAction(BaseNotification n) {

            if (n instanceof Notification) {
                if (((Notification)n).remoteActionPendingIntent != null) {
                    return true;
                }
            } else if (n instanceof ReplyMessageNotification) {
                return true;
            }
            return false;
        }

        /**
         * Sets the text of every text view and the visibility of both icon views on each call, so
         * a recycled holder shows nothing left over from its previous notification.
         */
        private void bind(BaseNotification notification) {
            blurringLayout.setBlurredView(blurredView);
            this.notification = notification;

            if (hasReplyAction(this.notification)) {
                openButton.setText(context.getResources().getText(R.string.reply));
            } else {
                openButton.setText(context.getResources().getText(R.string.open));
            }

            titleView.setText(notification.getTitle());
            Log.e("NotificationRecyclerA", "title: " + notification.getTitle());
            appNameView.setText(notification.appName);
            timeView.setText(formatTime(notification.date));
            // In secure mode, a notification not flagged isSecure shows a fixed placeholder
            // instead of its text. Its title, app name and time still show.
            if (secureMode && (!notification.isSecure)) {
                textView.setText(R.string.secure_notification_message);
            } else {
                textView.setText(notification.text);
            }
            // The bytes, read as text, may hold a marker instead of an image. The word null means
            // the app's own icon is shown, and the word message shows a built-in drawable.
            // Anything else is decoded as a bitmap into the circular view. A null array also falls
            // back to the app icon.
            if (notification.imageByteArray != null) {
                String imageSrc = new String(notification.imageByteArray);
                if (!imageSrc.equals("null")) {
                    if (imageSrc.equals("message")) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.message);
                        iconCircle.setVisibility(View.INVISIBLE);
                    } else {
                        iconCircle.setImageBitmap(BitmapFactory.decodeByteArray(notification.imageByteArray, 0, notification.imageByteArray.length));
                        iconCircle.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    iconView.setImageDrawable(AppIconLoader.getAppIcon(notification.packageName, iconView.getContext()));
                    iconView.setVisibility(View.VISIBLE);
                    iconCircle.setVisibility(View.INVISIBLE);
                }
            } else {
                iconView.setImageDrawable(AppIconLoader.getAppIcon(notification.packageName, iconView.getContext()));
                iconView.setVisibility(View.VISIBLE);
                iconCircle.setVisibility(View.INVISIBLE);
            }
        }

        private String formatTime(long time) {
            String timeText = "";
            // Times less than a minute old, or in the future, show the just-now string. Older
            // times become a relative span at minute resolution; for example, a notification from
            // 5 minutes earlier reads "5 minutes ago" in English.
            if (System.currentTimeMillis() - time > DateUtils.MINUTE_IN_MILLIS) {
                timeText = (String) DateUtils.getRelativeTimeSpanString(time,
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            } else {
                timeText = itemView.getContext().getResources().getString(R.string.just_now);
            }

            return timeText;
        }

        public BaseNotification getNotification() {
            return notification;
        }

        @Override
        public float getWidth() {
            return actionContent.getWidth();
        }
    }

    /**
     * Posts the shared sortRunnable 200 ms ahead without removing earlier posts. Three adds in
     * quick succession therefore produce three sort runs, each of which sorts and rebinds the
     * whole list.
     */
    private void scheduleSort() {
        handler.postDelayed(sortRunnable, 200);
    }

}

/*
 * A vertical panel inflated from its layout, filled by setNotificationData, that reports its two
 * buttons to the listeners its owner sets. The last notification passed in is kept, so Send can
 * hand it back with the typed reply. Both listeners and the notification must be set before either
 * button is pressed.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.vera.iphone.lockscreen.R;

/**
 * The overlay that answers a notification: its title and text, a field for the reply, send and
 * close.
 */
public class QuickReplyView extends LinearLayout implements View.OnClickListener {
    private QuickReplySendListener sendListener;
    private QuickReplyCloseListener closeListener;
    /**
     * Kept from setNotificationData to be handed back with the reply.
     */
    private BaseNotification notification;

    public QuickReplyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE0212121);
        inflate(context, R.layout.view_quick_reply, this);
        findViewById(R.id.quick_reply_send).setOnClickListener(this);
        findViewById(R.id.quick_reply_close).setOnClickListener(this);
    }

    public void setSendButtonListener(QuickReplySendListener listener) {
        this.sendListener = listener;
    }

    public void setCloseButtonListener(QuickReplyCloseListener listener) {
        this.closeListener = listener;
    }

    public void setNotificationData(BaseNotification notification) {
        this.notification = notification;
        ((TextView) findViewById(R.id.quick_reply_title)).setText(notification.getTitle());
        // as the row shows it: with secure notifications on, only a secure one shows its text
        boolean hidden = LockScreenSettings.isSecureNotificationsEnabled(getContext().getApplicationContext()) && !notification.isSecure;
        ((TextView) findViewById(R.id.quick_reply_text)).setText(hidden ? getContext().getText(R.string.secure_notification_message) : notification.text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_reply_send) {
            // Taken as typed, without trimming, so a reply of only spaces counts as non-empty and
            // is sent.
            String reply = ((EditText) findViewById(R.id.quick_reply_edit)).getText().toString();
            // an empty reply sends nothing
            if (!reply.isEmpty()) {
                sendListener.onQuickReplySent(reply, notification);
            }
        } else {
            // Any view other than send is taken as close, since only the two buttons get this
            // listener.
            closeListener.onQuickReplyClosed();
        }
    }

    public interface QuickReplySendListener {
        void onQuickReplySent(String text, BaseNotification notification);
    }

    public interface QuickReplyCloseListener {
        void onQuickReplyClosed();
    }
}

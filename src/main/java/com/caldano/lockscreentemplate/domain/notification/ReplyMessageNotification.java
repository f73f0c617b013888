/*
 * Adds the sender's phone number, written after the base fields.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.os.Parcel;

/**
 * A text message's notification, answered by a text message to its sender.
 */
public class ReplyMessageNotification extends BaseNotification {
    /**
     * The number without its tel: prefix; NotificationActions uses it as the destination of the
     * text message.
     */
    public String phoneNumber;

    public ReplyMessageNotification() {
    }

    private ReplyMessageNotification(Parcel in) {
        super(in);
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(phoneNumber);
    }

    /**
     * Used by Parcel to rebuild this type; the private constructor reads the base fields first,
     * then the number.
     */
    public static final Creator<ReplyMessageNotification> CREATOR = new Creator<ReplyMessageNotification>() {
        @Override
        public ReplyMessageNotification createFromParcel(Parcel in) {
            return new ReplyMessageNotification(in);
        }

        @Override
        public ReplyMessageNotification[] newArray(int size) {
            return new ReplyMessageNotification[size];
        }
    };
}

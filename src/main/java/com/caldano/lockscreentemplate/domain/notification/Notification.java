/*
 * Adds the reply action's intent and its remote inputs to the shared fields. Both are written
 * after the base fields and read back in the same order.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Parcel;

/**
 * A status-bar notification of another app, with what opens, cancels and answers it.
 */
public class Notification extends BaseNotification {
    /** The reply action's intent, null when the notification takes no reply. */
    public PendingIntent remoteActionPendingIntent;
    /**
     * The reply action's inputs, set together with remoteActionPendingIntent; NotificationActions
     * fills each of them with the reply text.
     */
    public RemoteInput[] remoteInputs;

    public Notification() {
    }

    private Notification(Parcel in) {
        super(in);
        remoteActionPendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        remoteInputs = in.createTypedArray(RemoteInput.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(remoteActionPendingIntent, flags);
        out.writeTypedArray(remoteInputs, flags);
    }

    /**
     * Needed by Parcel to rebuild this type from broadcast extras.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}

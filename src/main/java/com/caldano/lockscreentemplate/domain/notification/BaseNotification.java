/*
 * Holds the fields every lock-screen notification shares and their Parcel form, so notifications
 * can travel in broadcasts from NotificationService to ScreenStateReceiver. Subclasses call the
 * Parcel constructor first and write their own fields after super.writeToParcel. Read and write
 * orders must therefore match field for field, in both this class and the subclasses. compareTo
 * sorts newest first.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification as the lock screen lists it. The newest comes first.
 */
public abstract class BaseNotification implements Parcelable, Comparable<BaseNotification> {
    public String packageName;
    public String appName;
    public String title;
    public String text;
    public long date;
    /** Its text may show on a secure lock screen. */
    public boolean isSecure;
    /** A bitmap's bytes, or the marker "null" (the app icon) or "message" (the message icon). */
    public byte[] imageByteArray;
    /**
     * key, or package with tag and id, identifies the system notification when NotificationService
     * cancels it, depending on whether the platform supports keys.
     */
    public String key;
    public String tag;
    public int id;
    public PendingIntent pendingIntent;

    protected BaseNotification() {
    }

    protected BaseNotification(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        title = in.readString();
        text = in.readString();
        date = in.readLong();
        // Stored as an int, where 1 means true.
        isSecure = in.readInt() == 1;
        imageByteArray = in.createByteArray();
        key = in.readString();
        tag = in.readString();
        id = in.readInt();
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(BaseNotification other) {
        // The arguments are reversed so later dates sort first: 2000 comes before 1000.
        return Long.compare(other.date, date);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(appName);
        out.writeString(title);
        out.writeString(text);
        out.writeLong(date);
        out.writeInt(isSecure ? 1 : 0);
        out.writeByteArray(imageByteArray);
        out.writeString(key);
        out.writeString(tag);
        out.writeInt(id);
        // Written last, matching the last read in the Parcel constructor.
        out.writeParcelable(pendingIntent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

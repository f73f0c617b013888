/*
 * An AsyncTask that only writes a debug log line with the app's package name on its background
 * thread. It returns nothing and sends no data.
 */
package com.caldano.lockscreentemplate.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Run by the lock screen instead of the notification request where notification broadcasts are
 * not supported: there is no listener to ask, so it only reports that.
 */
public class PinCodeSender extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public PinCodeSender(Context context) {
        // Holds the application context, so a task that outlives its caller keeps no Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d("PinCodeSender", context.getPackageName() + ": no notification listener on this version");
        return null;
    }
}

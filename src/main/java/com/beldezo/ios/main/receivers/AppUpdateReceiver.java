/*
 * On each broadcast it receives, starts the lock service through the shared ServiceStarter with
 * the application context, but only while the lock screen setting is enabled; otherwise it only
 * logs.
 */
package com.beldezo.ios.main.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.ServiceStarter;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("APP UPDATE", "update");
        if (LockScreenSettings.isLockScreenEnabled(context)) {
            Log.e("APP UPDATE", "update 2");
            ServiceStarter.getInstance().startLockService(context.getApplicationContext());
        }
    }
}

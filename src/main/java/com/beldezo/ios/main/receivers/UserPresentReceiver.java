/*
 * When a broadcast arrives, starts the lock service with the receiver's own context, but only if
 * the settings do not ask to skip locking on user presence and the lock screen is enabled. The
 * skip flag is read once more just for the log line.
 */
package com.beldezo.ios.main.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.ServiceStarter;

public class UserPresentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("UserPresentReceiver", "" + LockScreenSettings.shouldSkipUserPresentLock(context));
		if (!LockScreenSettings.shouldSkipUserPresentLock(context) && LockScreenSettings.isLockScreenEnabled(context)) {
			ServiceStarter.getInstance().startLockService(context);
		}
	}
}

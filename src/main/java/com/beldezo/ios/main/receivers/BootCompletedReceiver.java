/*
 * On each broadcast, starts the lock service with the application context and then runs the
 * starter's boot-completed handling with the receiver's context, in that order. It does not check
 * whether the lock screen is enabled.
 */
package com.beldezo.ios.main.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldano.lockscreentemplate.util.ServiceStarter;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("boot complete", "boot");
		ServiceStarter.getInstance().startLockService(context.getApplicationContext());

		ServiceStarter.getInstance().handleBootCompleted(context);
	}
}

/*
 * Sets up process-wide services when the app process starts: crash reporting through Fabric, the
 * weather client, the service class for ServiceStarter, Facebook SDK event logging and app
 * settings. It then starts a remote-config sync service and schedules a daily broadcast to
 * NotificationAd.
 */
package com.beldezo.ios.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.caldano.lockscreentemplate.util.ServiceStarter;
import com.caldano.owm.service.OpenWeatherMapClient;
import com.beldezo.ios.helpers.ads.NotificationAd;
import com.beldezo.ios.helpers.ads.service.SynchroniseFirebaseRemoteService;
import com.beldezo.ios.main.ui.service.ViewService;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;

/**
 * Custom app class that configures Crashlytics, the weather api, Facebook and app settings
 */
public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(new Fabric.Builder(getApplicationContext())
                .kits(new Crashlytics())
                .appIdentifier("com.vera.iphone.lockscreen")
                .build());

        Log.e("Application", "onCreate: ");

        //init weather
        OpenWeatherMapClient.init(this);

        // Application.onCreate runs before any activity, service or receiver of the process, so
        // ServiceStarter has this class set before other components use it.
        ServiceStarter.setServiceClass(ViewService.class);

        //init facebook
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The Facebook SDK is initialized on the line above, before any of these calls use it.
        AppEventsLogger.activateApp(this);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        AppSettings.init(getApplicationContext());

        // The alarm uses RTC, so it does not wake the device, and its first trigger is now.
        // Setting an alarm with a matching PendingIntent (same target, request code 0) replaces
        // the earlier one, so each app start reschedules a single daily alarm rather than adding
        // another.
        startService(new Intent(this, SynchroniseFirebaseRemoteService.class));
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationAd.class), 0));
        Log.i("alarm", "notification ad scheduled daily");
    }
}

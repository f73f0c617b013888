/*
 * Starts the service class that the application registers through setServiceClass, using one
 * shared instance. setServiceClass must run before any start call, because the Intent is built
 * from that class. handleBootCompleted adds EXTRA_LOCK, and only when LockScreenSettings reports
 * the lock screen as enabled.
 */
package com.caldano.lockscreentemplate.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's lock service, set once by the application.
 */
public class ServiceStarter {
    /** Started with this true, the lock service shows the lock screen at once. */
    public static final String EXTRA_LOCK = "com.caldano.lockscreentemplate.extra_lock";
    private static final ServiceStarter instance = new ServiceStarter();
    private static Class<? extends Service> serviceClass;

    public static void setServiceClass(Class<? extends Service> serviceClass) {
        ServiceStarter.serviceClass = serviceClass;
    }

    public static ServiceStarter getInstance() {
        return instance;
    }

    public void start(Context context) {
        // Passing the application context means the start does not depend on the lifetime of the
        // caller's component.
        startLockService(context.getApplicationContext());
    }

    public void startLockService(Context context) {
        // A plain start without EXTRA_LOCK, so the service decides for itself whether to show the
        // lock screen.
        context.startService(new Intent(context, serviceClass));
    }

    /** After a boot the enabled lock screen shows at once. */
    public void handleBootCompleted(Context context) {
        if (LockScreenSettings.isLockScreenEnabled(context)) {
            context.startService(new Intent(context, serviceClass).putExtra(EXTRA_LOCK, true));
        }
    }
}

/*
 * Fetches remote configuration values in the background each time the service is started, after
 * loading local defaults from an XML resource, and activates the fetched values when the fetch
 * succeeds. onStartCommand only starts the fetch and returns START_NOT_STICKY, so the system does
 * not recreate a killed service without a new start request. The completion listener calls
 * stopSelf on both success and failure, which ends the service, and records the outcome in
 * fetchStatus.
 */
package com.beldezo.ios.helpers.ads.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.vera.iphone.lockscreen.R;

public class SynchroniseFirebaseRemoteService extends Service {
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Written only by the completion listener: 0 after a successful fetch, 2 after a failed one.
     * Before any completion it holds the int default 0.
     */
    private int fetchStatus;

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        Log.e("Firebase", "onStartCommand");
        fetchRemoteConfig();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns whatever fetchStatus holds just after the fetch is requested, because the listeners
     * run later. Returns 2 when a NullPointerException escapes the setup.
     */
    private int fetchRemoteConfig() {
        Log.e("Firebase", "remote");
        int status;
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            if (remoteConfig != null) {
                // 3600 is the cache expiration in seconds, so values fetched less than an hour
                // earlier are served from the cache instead of the network.
                remoteConfig.fetch(3600)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                   @Override
                                                   public void onComplete(Task<Void> task) {
                                                       if (task.isSuccessful()) {
                                                           Log.e("Firebase", "success");
                                                           // Until activation, the fetched values stay pending
                                                           // and getters keep returning the defaults or the
                                                           // older active values.
                                                           remoteConfig.activateFetched();
                                                           fetchStatus = 0;
                                                           stopSelf();
                                                       } else {
                                                           stopSelf();
                                                           fetchStatus = 2;
                                                       }
                                                   }
                                               }
                        ).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Firebase", "failure", e);
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        logSuccess(result);
                    }

                    public void logSuccess(Void aVoid) {
                        Log.e("Firebase", "success");
                    }
                });
            }
            Log.e("Firebase", "getRemoteData: " + fetchStatus);
            status = fetchStatus;
        } catch (NullPointerException ex) {
            Log.e("Firebase", "NullPointerException", ex);
            status = 2;
        }
        return status;
    }
}

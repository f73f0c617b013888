/*
 * Broadcast receiver that asks a server for the current notification ad on each broadcast and
 * posts it as a system notification. onReceive holds the broadcast open with goAsync and moves the
 * work to a new thread. On that thread fetchSettings reads the "user_key" meta-data, requests the
 * settings for this package and copies the JSON fields into the instance fields. The thread then
 * posts the ad only when there is text, the ad is enabled and the promoted package is not
 * installed. The fields are state shared by fetchSettings, isAppInstalled and showNotification,
 * all on that one worker thread.
 */
package com.beldezo.ios.helpers.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.vera.iphone.lockscreen.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class NotificationAd extends BroadcastReceiver {

    /**
     * fetchSettings overwrites this from the "on" value, and a JSON error sets it to false; after
     * a null fetch the defaults stay, and the empty texts then block the notification.
     */
    Boolean enabled = true;
    String title = "";
    String text = "";
    String secondaryText = "";
    String url = "";
    String icon = "";
    String userKey = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The settings request and the package scan run off the main thread; the broadcast
        // stays open until they are done.
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // setThreadPolicy applies only to the calling thread, so the permit-all policy
                    // affects just this worker thread.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    fetchSettings(context);

                    // Either text needs more than two characters: "Hi" is rejected and "New"
                    // passes. The empty defaults left after a failed fetch never post anything.
                    if (text.length() > 2 || secondaryText.length() > 2) {
                        logValues();
                        // url holds the promoted package name, which is compared with the
                        // installed packages.
                        if(!isAppInstalled(url, context) && enabled){
                            showNotification(context);
                            Log.i("alarm", "send notification");

                        }

                    }

                } catch (Exception e) {
                    // Any exception ends this run with only a printed line; the finally block
                    // still releases the broadcast.
                    System.out.println("Error: " + e);
                } finally {
                    // This call must happen on every path; otherwise the broadcast stays pending
                    // until the system gives up on it.
                    pendingResult.finish();
                }
            }
        }).start();
    }

    /*
        Log the values of current settings
     */
    private void logValues(){
        Log.d("on", Boolean.toString(enabled));
        Log.d("title", title);
        Log.d("text", text);
        Log.d("icon", icon);
        Log.d("url", url);
    }

    /*
        Check if the app with given url is installed
     */
    private boolean isAppInstalled(String url, Context context){
        boolean installed;
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        // Flag 0 lists the installed applications without extra data; the loop stops at the first
        // match.
        packages = pm.getInstalledApplications(0);
        installed = false;
        for (ApplicationInfo packageInfo : packages) {
            // Exact, case-sensitive comparison with the package name from the settings.
            if(packageInfo.packageName.equals(url)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    /*
        Method to show the notification
     */
    private void showNotification(Context context){

        String uri = "market://details?id=" + url;
        int drawableId = R.drawable.ad8;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Icon names "ad1" to "ad7" select the matching bundled drawable; any other value,
        // including the empty default, uses ad8.
        if(icon.equals("ad1")){
            drawableId = R.drawable.ad1;
        }
        else if(icon.equals("ad2")){
            drawableId = R.drawable.ad2;
        }
        else if(icon.equals("ad3")){
            drawableId = R.drawable.ad3;
        }
        else if(icon.equals("ad4")){
            drawableId = R.drawable.ad4;
        }
        else if(icon.equals("ad5")){
            drawableId = R.drawable.ad5;
        }
        else if(icon.equals("ad6")){
            drawableId = R.drawable.ad6;
        }
        else if(icon.equals("ad7")){
            drawableId = R.drawable.ad7;
        }
        else{
            drawableId = R.drawable.ad8;
        }

        // The ad text is also passed as the ticker text, while title and text go into the extras
        // shown in the shade.
        Notification notification = new Notification(drawableId, text, System.currentTimeMillis());
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0);
        notification.contentIntent = pendingIntent;
        // The fixed id 0 makes each new ad replace one this code posted earlier that is still
        // visible.
        notificationManager.notify(0, notification);
    }

    /*
        Get ad settings from server
     */
    private int fetchSettings(Context context){
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing "user_key" or missing meta-data makes this line throw
            // NullPointerException, which is caught below and leaves userKey unchanged, empty on a
            // new receiver.
            userKey = bundle.get("user_key").toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        catch (NullPointerException e) {
            Log.e("metadata", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        Log.d("json", "notification.php?id=" + context.getPackageName() + "&user=" + userKey);
        // This is a blocking network call; it runs on the worker thread started in onReceive.
        JSONObject json = HttpJsonUtil.fetchJson("http://promo.example/inzynierka/ads/notification.php?id=" + context.getPackageName() + "&user=" + userKey);
        if(json != null) {
            try {

                // Only the exact value 1 enables the ad; 0 or any other number disables it.
                if (json.getInt("on") == 1) {
                    enabled = true;
                }
                else {
                    enabled = false;
                }
                //get title of ad
                title = json.getString("title");
                //get text of ad
                text = json.getString("text");
                //get secondary text of ad
                secondaryText = json.getString("text_2");
                //get icon of ad
                icon = json.getString("icon");
                //get url of ad
                url = json.getString("url");

            } catch (JSONException e) {
                // an answer that lacks a key shows no ad
                enabled = false;
                e.printStackTrace();
            }
        }
        // Always 0; onReceive ignores the result.
        return 0;
    }


}

/*
 * Sends a typed reply for a lock-screen notification by one of two routes, chosen by its runtime
 * type. For a Notification, sendReply puts the same text into every remote input and fires its
 * reply PendingIntent. For a ReplyMessageNotification it sends a text message to the stored phone
 * number. Other types are ignored.
 */
package com.caldano.lockscreentemplate.action;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;

public class NotificationActions {

    /**
     * Answers through the notification's reply action, or by a text message to the sender of a
     * ReplyMessageNotification.
     */
    public static void sendReply(BaseNotification notification, Context context, String text) {
        if (notification instanceof Notification) {
            Notification replyable = (Notification) notification;
            Bundle results = new Bundle();
            // Every result key receives the same text. The loop needs remoteInputs to be set,
            // which NotificationService does only for a posted notification that has a reply
            // action.
            for (RemoteInput input : replyable.remoteInputs) {
                results.putCharSequence(input.getResultKey(), text);
            }
            Intent intent = new Intent();
            RemoteInput.addResultsToIntent(replyable.remoteInputs, intent, results);
            try {
                // A cancelled reply intent is only logged; the caller is not told.
                replyable.remoteActionPendingIntent.send(context, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e("NotificationActions", "sendReply: ", e);
            }
        } else if (notification instanceof ReplyMessageNotification) {
            // No sent or delivery intents are passed, so the outcome is not reported back.
            SmsManager.getDefault().sendTextMessage(((ReplyMessageNotification) notification).phoneNumber, null, text, null, null);
        }
    }
}

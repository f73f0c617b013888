/*
 * Posts the app's package name, an e-mail address and the PIN as a URL-encoded form to a fixed
 * server URL on a background AsyncTask. The boolean result is then handed to the listener on the
 * main thread. sendForgotenPassword must be called from the main thread, as AsyncTask.execute
 * requires.
 */
package com.caldano.lockscreentemplate.domain.security;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.caldano.lockscreentemplate.util.HttpForm;

/**
 * Sends a forgotten PIN to the recovery e-mail address through the mail server.
 */
public class PasswordRecoveryService {
    private static final String SEND_URL = "http://mail.example/lockscreen/sendpin.php";

    public static void sendForgotenPassword(Context context, String email, String password,
                                            RecoveryCallbacks.RecoveryResultListener listener) {
        new SendTask(context.getPackageName(), email, password, listener).execute();
    }

    public interface RecoveryCallbacks {
        interface RecoveryResultListener {
            void onPostExecute(boolean success);
        }
    }

    private static class SendTask extends AsyncTask<Void, Void, Boolean> {
        private final String form;
        private final RecoveryCallbacks.RecoveryResultListener listener;

        SendTask(String app, String email, String password, RecoveryCallbacks.RecoveryResultListener listener) {
            this.form = new Uri.Builder().appendQueryParameter("app", app).appendQueryParameter("email", email)
                    .appendQueryParameter("pin", password).build().getEncodedQuery();
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return HttpForm.post(SEND_URL, form);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread after the post finishes; listener must not be null.
            listener.onPostExecute(success);
        }
    }
}

package com.caldano.lockscreentemplate.domain.security;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(SEND_URL).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                Log.e("PasswordRecovery", "send: ", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            listener.onPostExecute(success);
        }
    }
}

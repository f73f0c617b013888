package com.beldezo.ios.feedback;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a feedback message (category, description, e-mail) to the feedback server.
 */
public class FeedbackSendTask extends AsyncTask<String, Void, Boolean> {
    private static final String SEND_URL = "http://feedback.example/lockscreen/feedback.php";
    private final SendListener listener;

    public FeedbackSendTask(SendListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onSendingStarted();
    }

    @Override
    protected Boolean doInBackground(String... message) {
        String form = new Uri.Builder().appendQueryParameter("category", message[0])
                .appendQueryParameter("description", message[1]).appendQueryParameter("email", message[2])
                .build().getEncodedQuery();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SEND_URL).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e("FeedbackSendTask", "send: ", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        listener.onFeedbackSent(sent);
    }

    public interface SendListener {
        void onFeedbackSent(boolean result);

        void onSendingStarted();
    }
}

/*
 * Posts one feedback message as a URL-encoded form on a background thread and reports to a
 * listener on the main thread. The listener hears onSendingStarted before the post, and
 * onFeedbackSent with HttpForm.post's result once the post is done.
 */
package com.beldezo.ios.feedback;

import android.net.Uri;
import android.os.AsyncTask;

import com.caldano.lockscreentemplate.util.HttpForm;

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
        // Needs at least three strings, in the order category, description, e-mail. Uri.Builder
        // percent-encodes each value, so the description "a b&c" goes out as
        // description=a%20b%26c.
        String form = new Uri.Builder().appendQueryParameter("category", message[0])
                .appendQueryParameter("description", message[1]).appendQueryParameter("email", message[2])
                .build().getEncodedQuery();
        return HttpForm.post(SEND_URL, form);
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

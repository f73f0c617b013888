/*
 * Sends an already URL-encoded form body by HTTP POST and reduces the outcome to a single boolean.
 */
package com.caldano.lockscreentemplate.util;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form to a server.
 */
public class HttpForm {

    /** The encoded form's fields; true when the server answers 200. */
    public static boolean post(String url, String encodedForm) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // Closing the stream before asking for the response code completes the request
                // body.
                out.write(encodedForm.getBytes("UTF-8"));
            }
            // Any other status yields false, including other success codes such as 201.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e("HttpForm", "post " + url, e);
            return false;
        }
    }
}

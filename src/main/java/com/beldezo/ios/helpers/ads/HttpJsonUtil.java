/*
 * Performs a blocking HTTP GET and parses the response body into a JSONObject. fetchJson sends the
 * request with a new client, passes the entity stream to readStream to collect the text, parses
 * it, and then shuts down the client's connection manager. Network, protocol and parse failures
 * are all printed and reach the caller only as a null result, so callers must check for null and
 * must call this off the main thread.
 */
package com.beldezo.ios.helpers.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonUtil {

    /*
        read stream helper
     */
    public static String readStream(InputStream is) {
        // The reader has no explicit charset, so the platform default decodes the bytes.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                // Every line gets a trailing newline, so a body of "{}" comes back as "{}\n"; the
                // JSON parser skips the trailing whitespace.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream on every path; text read before an IOException is
                // still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /*
        fetch json string to object
     */
    public static JSONObject fetchJson(String url) {

        // Stays null when there is no entity or when any step below throws.
        JSONObject result = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        HttpEntity entity = null;

        try {
            HttpGet httpGet = new HttpGet(url);
            response = httpclient.execute(httpGet);
            entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                String json = readStream(instream);
                result = new JSONObject(json);
                instream.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // All three checked exceptions are caught above, so this shutdown runs after a failed
        // request or parse as well.
        httpclient.getConnectionManager().shutdown();
        return result;
    }
}

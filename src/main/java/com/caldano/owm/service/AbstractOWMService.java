/*
 * Each subclass fixes a request type, an API path and whether the city is sent by id or by name.
 * onHandleIntent builds the URL from the intent's extras, reads the whole body and broadcasts it
 * only to the asking package. A non-200 answer and an I/O error each become an ErrorBundle, with a
 * different cause, sent through the client. OpenWeatherMapClient.init must already have run in
 * this process, or get() returns null.
 */
package com.caldano.owm.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one OpenWeatherMap call for the request that RequestReceiver passes on (its action and
 * extras), on the IntentService's worker thread, and broadcasts the JSON answer to the asking app.
 * A failure goes back through OpenWeatherMapClient.notifyRequestFailed.
 */
public abstract class AbstractOWMService extends IntentService {
    private static final String TAG = "AbstractOWMService";
    private static final String API_URL = "http://api.openweathermap.org/data/2.5/";
    private static final String APP_ID = "YOUR_OPENWEATHERMAP_API_KEY";

    private final RequestType requestType;
    private final String path;
    private final boolean byId;

    /*
        path: the API call ("weather", "forecast", "forecast/daily"); byId: the city goes as id= rather than q=
     */
    protected AbstractOWMService(RequestType requestType, String path, boolean byId) {
        // The request type's name also names the worker thread.
        super(requestType.name());
        this.requestType = requestType;
        this.path = path;
        this.byId = byId;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OpenWeatherMapClient client = OpenWeatherMapClient.get();
        String sourceApp = intent.getStringExtra(OpenWeatherMapClient.EXTRA_REQUEST_SOURCE);
        String units = intent.getStringExtra(OpenWeatherMapClient.EXTRA_UNITS);
        String cityName = intent.getStringExtra(OpenWeatherMapClient.EXTRA_CITY_NAME);

        Uri.Builder url = Uri.parse(API_URL + path).buildUpon();
        if (byId) {
            // A missing city id is read as 0 and sent as id=0.
            url.appendQueryParameter("id", String.valueOf(intent.getIntExtra(OpenWeatherMapClient.EXTRA_CITY_ID, 0)));
        } else {
            // Without a city name in the intent, the client's stored city is used. For example, a
            // forecast by name for "Paris" in metric units builds
            // forecast?q=Paris&units=metric&appid=....
            url.appendQueryParameter("q", cityName != null ? cityName : client.getCity());
        }
        // Missing units become "standard". Any other value is passed unchanged, and
        // appendQueryParameter encodes it.
        url.appendQueryParameter("units", units != null ? units : "standard");
        url.appendQueryParameter("appid", APP_ID);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            // getResponseCode sends the request. Any non-200 answer reports API_ERROR and reads no
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "answer " + connection.getResponseCode() + " to " + requestType);
                client.notifyRequestFailed(new ErrorBundle(sourceApp, requestType, RequestFailureCause.API_ERROR));
                return;
            }
            StringBuilder json = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, which the JSON text does not need.
            while ((line = in.readLine()) != null) {
                json.append(line);
            }
            in.close();

            Intent answer = new Intent(OpenWeatherMapClient.ACTION_REQUEST_RESULT);
            // setPackage limits delivery to the app named in the request.
            answer.setPackage(sourceApp);
            // The type is sent by name, so the receiver can tell which request this answers.
            answer.putExtra(OpenWeatherMapClient.EXTRA_REQUEST_TYPE, requestType.name());
            answer.putExtra(OpenWeatherMapClient.EXTRA_RESULT, json.toString());
            sendBroadcast(answer);
        } catch (IOException e) {
            Log.e(TAG, "onHandleIntent: " + requestType, e);
            client.notifyRequestFailed(new ErrorBundle(sourceApp, requestType, RequestFailureCause.NETWORK_ERROR));
        } finally {
            // Runs on every path, including the early return after a non-200 answer.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

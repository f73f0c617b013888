/*
 * One process-wide instance, created by init with the application context and returned by get,
 * keeps its state in a single SharedPreferences file. That state is the on/off switch, the default
 * city, the stored current-weather answer and one last-allowed timestamp per request type. Callers
 * ask getPermissionForRequest before starting a fetch, and the services report failures through
 * notifyRequestFailed. get returns null until init has run.
 */
package com.caldano.owm.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Weather settings (on/off, the city) and the bookkeeping of the requests that other apps send to
 * RequestReceiver. Answers and failures go back to the asking app as broadcasts to its package.
 */
public class OpenWeatherMapClient {
    private static final String TAG = "OpenWeatherMapClient";

    // extras of a request, as RequestReceiver and the services read them
    public static final String EXTRA_REQUEST_SOURCE = "com.caldano.owm.extra_request_source";
    public static final String EXTRA_CITY_NAME = "com.caldano.owm.extra_city_name";
    public static final String EXTRA_CITY_ID = "com.caldano.owm.extra_city_id";
    public static final String EXTRA_UNITS = "com.caldano.owm.extra_units";

    // broadcasts back to the asking app
    public static final String ACTION_REQUEST_RESULT = "com.caldano.weather.ACTION_REQUEST_RESULT";
    public static final String ACTION_REQUEST_FAILED = "com.caldano.weather.ACTION_REQUEST_FAILED";
    public static final String EXTRA_REQUEST_TYPE = "com.caldano.owm.extra_request_type";
    public static final String EXTRA_RESULT = "com.caldano.owm.extra_result";
    public static final String EXTRA_FAILURE_CAUSE = "com.caldano.owm.extra_failure_cause";

    // OpenWeatherMap updates its data about every 10 minutes: a sooner request of the same type is refused
    private static final long REFRACTORY_PERIOD = 10 * 60 * 1000;

    private static final String PREFS_NAME = "com.caldano.owm";
    private static final String KEY_WEATHER_ENABLED = "weather_enabled";
    private static final String KEY_CITY = "city";
    /**
     * Used as a prefix with the type's name appended, for example last_request_WEATHER_REQUEST,
     * giving one timestamp per type.
     */
    private static final String KEY_LAST_REQUEST = "last_request_";
    private static final String KEY_WEATHER = "weather";

    private static OpenWeatherMapClient instance;

    private final Context context;
    private final SharedPreferences preferences;

    private OpenWeatherMapClient(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A second call replaces the instance, but the settings survive because they live in the
        // preferences file.
        instance = new OpenWeatherMapClient(context.getApplicationContext());
    }

    public static OpenWeatherMapClient get() {
        return instance;
    }

    public boolean isWeatherEnabled() {
        // Weather counts as enabled until it is switched off.
        return preferences.getBoolean(KEY_WEATHER_ENABLED, true);
    }

    public void setWeatherEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_WEATHER_ENABLED, enabled).apply();
    }

    /*
        the city asked for by name when a request names none
     */
    public String getCity() {
        return preferences.getString(KEY_CITY, "London");
    }

    /*
        a new city drops the stored answer and the current-weather request's refractory time, which are the old city's
     */
    public void setCity(String city) {
        // The forecast types keep their timestamps, so forecasts for the new city can still be
        // refused for up to ten minutes.
        preferences.edit().putString(KEY_CITY, city).remove(KEY_WEATHER)
                .remove(KEY_LAST_REQUEST + RequestType.WEATHER_REQUEST.name()).apply();
    }

    /*
        the app's own last current-weather answer (OpenWeatherMap's JSON), empty before the first
     */
    public String getWeather() {
        return preferences.getString(KEY_WEATHER, "");
    }

    public void setWeather(String json) {
        preferences.edit().putString(KEY_WEATHER, json).apply();
    }

    /*
        true, and recorded, when no request of this type was allowed within the refractory period
     */
    public boolean getPermissionForRequest(RequestType requestType) {
        // Example: a request allowed at 0 stores 0. At 9 minutes, 540000 < 600000, so the request
        // is refused. At 10 minutes it is allowed and becomes the new start. A type never asked
        // for reads 0, so its first request passes.
        long now = System.currentTimeMillis();
        long last = preferences.getLong(KEY_LAST_REQUEST + requestType.name(), 0);
        if (now - last < REFRACTORY_PERIOD) {
            // A refusal does not move the timestamp, so the period always counts from the last
            // allowed request.
            return false;
        }
        preferences.edit().putLong(KEY_LAST_REQUEST + requestType.name(), now).apply();
        return true;
    }

    public void notifyRequestFailed(ErrorBundle errorBundle) {
        Log.e(TAG, "notifyRequestFailed: " + errorBundle.getRequestType() + " " + errorBundle.getCause());
        Intent intent = new Intent(ACTION_REQUEST_FAILED);
        // The failure goes only to the asking package, with type and cause as enum names that the
        // receiver can turn back with valueOf.
        intent.setPackage(errorBundle.getSourceApp());
        intent.putExtra(EXTRA_REQUEST_TYPE, errorBundle.getRequestType().name());
        intent.putExtra(EXTRA_FAILURE_CAUSE, errorBundle.getCause().name());
        context.sendBroadcast(intent);
    }
}

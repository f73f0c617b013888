/*
 * Turns weather-update broadcasts into service requests. onReceive acts only when weather is
 * enabled and the intent carries an action and a source-app extra. It maps each of the six known
 * actions to a request type and a service class. dispatchRequest then asks the shared
 * OpenWeatherMapClient whether that request type is permitted. If it is, two analytics events are
 * logged and the same intent is redirected to the chosen service. If not, the client is told the
 * request failed for the refractory period, tagged with the source app.
 */
package com.caldano.owm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

public class RequestReceiver extends BroadcastReceiver {
    private static final String TAG = "RequestReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        OpenWeatherMapClient weatherClient = OpenWeatherMapClient.get();
        // If any check fails, the broadcast is dropped without reporting an error to the source
        // app.
        if (weatherClient.isWeatherEnabled() && intent != null && intent.getAction() != null
                && intent.getStringExtra("com.caldano.owm.extra_request_source") != null) {

                String sourceApp = intent.getStringExtra("com.caldano.owm.extra_request_source");
            Log.e(TAG, "onReceive: " + sourceApp);

            // An action outside these six cases falls through the switch and does nothing.
            switch (intent.getAction()) {
                case "com.caldano.weather.ACTION_UPDATE_WEATHER":
                    dispatchRequest(context, intent, RequestType.WEATHER_REQUEST, sourceApp, WeatherService.class);
                    break;
                case "com.caldano.weather.ACTION_UPDATE_FORECAST":
                    dispatchRequest(context, intent, RequestType.FORECAST_REQUEST, sourceApp, ForecastService.class);
                    break;
                case "com.caldano.weather.ACTION_UPDATE_DAILY_FORECAST":
                    dispatchRequest(context, intent, RequestType.DAILY_FORECAST_REQUEST, sourceApp, DailyForecastService.class);
                    break;
                case "com.caldano.weather.ACTION_UPDATE_WEATHER_ID":
                    dispatchRequest(context, intent, RequestType.WEATHER_REQUEST_BY_ID, sourceApp, WeatherIdService.class);
                    break;
                case "com.caldano.weather.ACTION_UPDATE_FORECAST_ID":
                    dispatchRequest(context, intent, RequestType.FORECAST_REQUEST_BY_ID, sourceApp, ForecastIdService.class);
                    break;
                case "com.caldano.weather.ACTION_UPDATE_DAILY_FORECAST_ID":
                    dispatchRequest(context, intent, RequestType.DAILY_FORECAST_REQUEST_BY_ID, sourceApp, DailyForecastIdService.class);
                    break;
            }
        }
    }

    private void dispatchRequest(Context context, Intent intent, RequestType requestType, String sourceApp, Class<? extends AbstractOWMService> clazz) {
        OpenWeatherMapClient weatherClient = OpenWeatherMapClient.get();
        // The permission is asked per request type, so one type being refused does not block the
        // others.
        if (weatherClient.getPermissionForRequest(requestType)) {

            Log.e(TAG, "dispatchRequest: " + requestType.toString());
            // The event name is the prefix plus the enum constant's name, for example "Weather3
            // WEATHER_REQUEST".
            String requestTypeForAnalytics = "Weather3 " + requestType.toString();
            if (requestTypeForAnalytics.length() > 39) {
                requestTypeForAnalytics.substring(0, 38);
            }
            // Two events are logged per dispatch: a generic one counting every dispatch and one
            // naming the request type.
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("Weather3 dispatchRequest");
            logger.logEvent(requestTypeForAnalytics);
            // Reusing the received intent keeps its action and extras, including the source app.
            // setClass makes it explicit for the chosen service.
            intent.setClass(context, clazz);
            context.startService(intent);
        } else {
            weatherClient.notifyRequestFailed(
                    new ErrorBundle(sourceApp, requestType, RequestFailureCause.REFRACTORY_PERIOD));
        }
    }
}

/*
 * Shows a vertical stack of three white text lines: city, rounded temperature and description,
 * parsed from the weather JSON that OpenWeatherMapClient caches. The constructor shows whatever is
 * already cached. Attaching registers a result receiver and broadcasts an update request to this
 * app's own package. The receiver stores a weather result in the client and then redraws from it.
 * Detaching unregisters the receiver, so attach and detach must stay paired.
 */
package com.beldezo.ios.main.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.owm.service.OpenWeatherMapClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current weather of the chosen city: the one OpenWeatherMapClient holds, then the answer to a
 * new request that the view sends when it is shown.
 */
public class WeatherView extends LinearLayout {
    private final TextView cityText, temperatureText, descriptionText;

    /**
     * Results of other request types that arrive on the same action are ignored; only weather
     * results replace the cached JSON.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("WEATHER_REQUEST".equals(intent.getStringExtra(OpenWeatherMapClient.EXTRA_REQUEST_TYPE))) {
                OpenWeatherMapClient.get().setWeather(intent.getStringExtra(OpenWeatherMapClient.EXTRA_RESULT));
                showWeather();
            }
        }
    };

    public WeatherView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        cityText = addText(28);
        temperatureText = addText(56);
        descriptionText = addText(18);
        showWeather();
    }

    private TextView addText(float size) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        addView(text);
        return text;
    }

    private void showWeather() {
        String json = OpenWeatherMapClient.get().getWeather();
        // With an empty cache, as before any result arrives, the texts stay blank.
        if (json.isEmpty()) {
            return;
        }
        try {
            JSONObject weather = new JSONObject(json);
            cityText.setText(weather.getString("name"));
            // The temperature is rounded to a whole degree in the metric units requested on
            // attach, so 21.6 shows as 22°.
            temperatureText.setText(Math.round(weather.getJSONObject("main").getDouble("temp")) + "°");
            descriptionText.setText(weather.getJSONArray("weather").getJSONObject(0).getString("description"));
        } catch (JSONException e) {
            Log.e("WeatherView", "showWeather: ", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered before the request goes out, so a quick answer is not lost.
        getContext().registerReceiver(resultReceiver, new IntentFilter(OpenWeatherMapClient.ACTION_REQUEST_RESULT));
        String app = getContext().getPackageName();
        getContext().sendBroadcast(new Intent("com.caldano.weather.ACTION_UPDATE_WEATHER").setPackage(app)
                .putExtra(OpenWeatherMapClient.EXTRA_REQUEST_SOURCE, app)
                .putExtra(OpenWeatherMapClient.EXTRA_UNITS, "metric"));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(resultReceiver);
        super.onDetachedFromWindow();
    }
}

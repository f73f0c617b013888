/*
 * Builds a settings screen from a switch and a city field on a SettingsScreen column, both backed
 * by the shared OpenWeatherMapClient instance. The switch writes its state to the client at once.
 * The city is written only when Save is pressed, which also closes the screen, so leaving any
 * other way drops the typed city.
 */
package com.beldezo.ios.main.ui.settings.weather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldezo.ios.main.ui.settings.SettingsScreen;
import com.caldano.owm.service.OpenWeatherMapClient;

/**
 * Weather on the lock screen, on or off, and the city it shows.
 */
public class WeatherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final OpenWeatherMapClient client = OpenWeatherMapClient.get();
        LinearLayout column = SettingsScreen.column(this);
        SettingsScreen.toggle(column, new Switch(this), "Weather", client.isWeatherEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                client.setWeatherEnabled(isChecked);
            }
        });
        final EditText city = SettingsScreen.field(column, "City", client.getCity());
        SettingsScreen.button(column, "Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces around the typed name are not stored; an empty field stores an
                // empty city.
                client.setCity(city.getText().toString().trim());
                finish();
            }
        });
    }
}

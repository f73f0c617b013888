/*
 * Single-switch screen that shows the stored intruder selfie flag from AppSettings and writes each
 * change straight back. AppSettings.init must have run first, because getInstance only returns the
 * instance that init stored.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.beldezo.ios.main.ui.settings.prefs.AppSettings;

/**
 * The intruder selfie setting.
 */
public class IntruderSelfieSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsScreen.toggle(SettingsScreen.column(this), new Switch(this), "Intruder selfie",
                AppSettings.getInstance().isIntruderSelfieEnabled(), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Each toggle is saved at once through AppSettings; the screen has no save
                        // button.
                        AppSettings.getInstance().setIntruderSelfieEnabled(isChecked);
                    }
                });
    }
}

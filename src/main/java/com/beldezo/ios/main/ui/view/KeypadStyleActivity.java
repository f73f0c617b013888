/*
 * Lists every PinStyle as a radio button in one RadioGroup on a SettingsScreen column, with the
 * stored style checked. Checking a style writes it into the SecurityInfo read once at creation and
 * saves that whole object at once through LockScreenSettings.
 */
package com.beldezo.ios.main.ui.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldezo.ios.main.ui.settings.SettingsScreen;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.LockScreenSettings;

/**
 * Chooses the PinStyle of the lock screen's keypad.
 */
public class KeypadStyleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SettingsScreen.column(this);
        RadioGroup styles = new RadioGroup(this);
        column.addView(styles);
        final SecurityInfo securityInfo = LockScreenSettings.getSecurityInfo(this);
        // The buttons are added in enum order and labelled with the constant's name.
        for (final PinStyle style : PinStyle.values()) {
            SettingsScreen.toggle(styles, new RadioButton(this), style.name(), style == securityInfo.getPinStyleType(),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            // Only the newly checked button acts, so uncheck events save nothing.
                            if (isChecked) {
                                // Saving the whole object also rewrites its other values as they
                                // were read when the screen opened.
                                securityInfo.setPinStyleType(style);
                                LockScreenSettings.saveSettings(KeypadStyleActivity.this, securityInfo);
                            }
                        }
                    });
        }
    }
}

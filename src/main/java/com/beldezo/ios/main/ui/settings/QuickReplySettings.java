/*
 * Two switches bound directly to LockScreenSettings: one for quick reply in general and one for
 * quick reply to text messages. Each switch starts from the stored value and saves every change at
 * once.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.vera.iphone.lockscreen.R;

/**
 * Turns quick reply, and quick reply to text messages, on and off.
 */
public class QuickReplySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SettingsScreen.column(this);
        SettingsScreen.toggle(column, new Switch(this), getString(R.string.quick_reply), LockScreenSettings.isQuickReplyEnabled(this),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Saved on each toggle through the activity context; nothing more is saved
                        // when the screen closes.
                        LockScreenSettings.setQuickReplyEnabled(QuickReplySettings.this, isChecked);
                    }
                });
        // Stored separately from the first switch. Turning general quick reply off does not change
        // this one here.
        SettingsScreen.toggle(column, new Switch(this), getString(R.string.sms_quick_reply), LockScreenSettings.isSmsQuickReplyEnabled(this),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        LockScreenSettings.setSmsQuickReplyEnabled(QuickReplySettings.this, isChecked);
                    }
                });
    }
}

package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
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
        setContentView(R.layout.activity_quick_reply_settings);

        Switch quickReplySwitch = (Switch) findViewById(R.id.quick_reply_switch);
        quickReplySwitch.setChecked(LockScreenSettings.isQuickReplyEnabled(this));
        quickReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                LockScreenSettings.setQuickReplyEnabled(QuickReplySettings.this, isChecked);
            }
        });

        Switch smsSwitch = (Switch) findViewById(R.id.sms_quick_reply_switch);
        smsSwitch.setChecked(LockScreenSettings.isSmsQuickReplyEnabled(this));
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                LockScreenSettings.setSmsQuickReplyEnabled(QuickReplySettings.this, isChecked);
            }
        });
    }
}

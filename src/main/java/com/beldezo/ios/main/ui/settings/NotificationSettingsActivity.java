/*
 * Builds one scrolling column with a secure-notifications switch, followed by a checkbox for every
 * installed application. Each checkbox shows whether the app's package is in the stored
 * notification set. Every change adds or removes that package and writes the whole set back.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.caldano.lockscreentemplate.util.LockScreenSettings;

import java.util.Set;

/**
 * Which installed apps' notifications show on the lock screen, and whether their texts are hidden.
 */
public class NotificationSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SettingsScreen.column(this);
        SettingsScreen.toggle(column, new Switch(this), "Secure notifications", LockScreenSettings.isSecureNotificationsEnabled(this),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        LockScreenSettings.setSecureNotificationsEnabled(NotificationSettingsActivity.this, isChecked);
                    }
                });
        // One set is shared by all the checkbox listeners, so each write holds every change made
        // on this screen so far.
        final Set<String> packages = LockScreenSettings.getNotificationPackages(this);
        PackageManager pm = getPackageManager();
        // Flag 0 lists every installed application, system ones included, with no extra metadata.
        for (final ApplicationInfo app : pm.getInstalledApplications(0)) {
            // toggle sets the checked state before it attaches the listener, so building the list
            // writes no settings.
            SettingsScreen.toggle(column, new CheckBox(this), pm.getApplicationLabel(app).toString(), packages.contains(app.packageName),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) {
                                packages.add(app.packageName);
                            } else {
                                packages.remove(app.packageName);
                            }
                            // The full set is stored after each single change.
                            LockScreenSettings.setNotificationPackages(NotificationSettingsActivity.this, packages);
                        }
                    });
        }
    }
}

/*
 * Reuses the lock screen's keypad layout to take a four-digit PIN twice. Key taps append or delete
 * digits. At four digits the first entry is held and the second is compared with it. A match saves
 * a new SecurityInfo that keeps the current PIN style and finishes with RESULT_OK, while a
 * mismatch starts over.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.ios.main.ui.view.PasswordChecker;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.vera.iphone.lockscreen.R;

/**
 * Sets a new PIN: typed twice on the keypad, it is stored only when both match.
 */
public class PinActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PIN_LENGTH = 4;
    private TextView titleText, dotsText;
    private String firstPin;
    /**
     * Digits typed in the current round; reset to empty after every fourth digit.
     */
    private String entered = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password_checker);
        getWindow().getDecorView().setBackgroundColor(0xFF212121);
        titleText = (TextView) findViewById(R.id.password_checker_title);
        dotsText = (TextView) findViewById(R.id.password_checker_dots);
        titleText.setText("Enter a new PIN");
        PasswordChecker.bindKeys((ViewGroup) findViewById(android.R.id.content), this);
        // INVISIBLE hides the forgot key but keeps its space in the layout.
        findViewById(android.R.id.content).findViewWithTag("forgot").setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View key) {
        // Every bound key carries a tag. "back" deletes the last character, and any other tag is
        // appended as text.
        String tag = (String) key.getTag();
        if (tag.equals("back")) {
            // Back on an empty entry leaves it empty instead of calling substring with -1.
            entered = entered.isEmpty() ? "" : entered.substring(0, entered.length() - 1);
        } else {
            entered += tag;
        }
        if (entered.length() == PIN_LENGTH) {
            if (firstPin == null) {
                firstPin = entered;
                titleText.setText("Confirm the PIN");
            } else if (firstPin.equals(entered)) {
                SecurityInfo securityInfo = LockScreenSettings.getSecurityInfo(this);
                // Only the password changes; the PIN style is copied from the stored settings.
                LockScreenSettings.saveSettings(this, new SecurityInfo(entered, securityInfo.getPinStyleType()));
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "The PINs do not match", Toast.LENGTH_LONG).show();
                firstPin = null;
                titleText.setText("Enter a new PIN");
            }
            // Cleared in all three cases. After a first 1234 sets firstPin, the confirming round
            // starts empty.
            entered = "";
        }
        // Each character matches ".", so every digit shows as one dot: 12 shows as two dots.
        dotsText.setText(entered.replaceAll(".", "\u25CF"));
    }
}

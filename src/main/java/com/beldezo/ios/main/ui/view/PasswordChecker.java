/*
 * The constructor reads SecurityInfo once and builds the keypad only when a password is stored,
 * binding every tagged view in it to onClick. Each key appends its tag to the typed string. When
 * the string reaches the stored password's length it is compared: a match asks
 * LockScreenCallbacks2 to unlock, and the string is cleared either way. The "forgot" key adds a
 * RecoveryEmailDialog on top, which onCloseRequested or reset removes again.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks2;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.vera.iphone.lockscreen.R;

/**
 * The lock screen's first page. With a PIN set, a keypad in the chosen PinStyle: the right PIN
 * unlocks, a wrong one clears what was typed (and vibrates, with vibration on), and "forgot" opens the recovery e-mail dialog.
 * Without a PIN it is empty, and reaching it unlocks.
 */
@SuppressLint("ViewConstructor")
public class PasswordChecker extends FrameLayout implements View.OnClickListener, RecoveryEmailDialog.RecoveryEmailDialogListener {
    private final LockScreenCallbacks2 listener;
    private final SecurityInfo securityInfo;
    private TextView dotsText;
    private RecoveryEmailDialog recoveryDialog;
    /**
     * Characters typed so far; it never reaches past the password's length, because it is cleared
     * as soon as it reaches it.
     */
    private String entered = "";

    public PasswordChecker(Context context, LockScreenCallbacks2 listener) {
        super(context);
        this.listener = listener;
        this.securityInfo = LockScreenSettings.getSecurityInfo(context);
        if (isPasswordEnabled()) {
            inflate(context, R.layout.view_password_checker, this);
            // The IOS_STYLE keypad gets one backdrop colour and every other PinStyle another.
            setBackgroundColor(securityInfo.getPinStyleType() == PinStyle.IOS_STYLE ? 0x99000000 : 0xE0212121);
            dotsText = (TextView) findViewById(R.id.password_checker_dots);
            bindKeys(this, this);
        }
    }

    /** Gives each key of the keypad, a view with a tag, the listener. */
    public static void bindKeys(ViewGroup group, View.OnClickListener listener) {
        // Walks the tree depth first. A tagged view is a key and its children are not searched;
        // untagged groups are searched. E.g. an untagged row holding tagged buttons gets each
        // button bound.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() != null) {
                child.setOnClickListener(listener);
            } else if (child instanceof ViewGroup) {
                bindKeys((ViewGroup) child, listener);
            }
        }
    }

    public boolean isPasswordEnabled() {
        // A null password means no PIN. Then no keypad is inflated and dotsText stays null.
        return securityInfo.getPassword() != null;
    }

    /** Clears what was typed and closes the recovery dialog. */
    public void reset() {
        entered = "";
        if (dotsText != null) { // no keypad without a PIN
            dotsText.setText("");
        }
        // Also removes any recovery dialog that is open.
        onCloseRequested();
    }

    @Override
    public void onClick(View key) {
        // A tag is "forgot", "back" or the characters the key types.
        String tag = (String) key.getTag();
        if (tag.equals("forgot")) {
            recoveryDialog = new RecoveryEmailDialog(getContext());
            recoveryDialog.setSecurityInfo(securityInfo);
            recoveryDialog.setOnRecoveryEmailDialog(this);
            addView(recoveryDialog);
            return;
        } else if (tag.equals("back")) {
            // Drops the last character; an empty string stays empty.
            entered = entered.isEmpty() ? "" : entered.substring(0, entered.length() - 1);
        } else {
            entered += tag;
            // Checked only at full length, e.g. for a 4-digit PIN the fourth key press decides.
            if (entered.length() == securityInfo.getPassword().length()) {
                if (entered.equals(securityInfo.getPassword())) {
                    listener.unlock();
                } else if (AppSettings.getInstance().isVibrationEnabled()) {
                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
                }
                // Cleared after a match too, so the next lock starts empty.
                entered = "";
            }
        }
        // The regex "." matches any character, so each typed character shows as one dot, e.g. "12"
        // gives two dots.
        dotsText.setText(entered.replaceAll(".", "\u25CF"));
    }

    @Override
    public void onCloseRequested() {
        // The null check makes repeated closes, and the close inside reset, harmless.
        if (recoveryDialog != null) {
            removeView(recoveryDialog);
            recoveryDialog = null;
        }
    }
}

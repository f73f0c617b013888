/*
 * Holds the PIN and the keypad style. The PIN is fixed at construction, while the style can be
 * changed afterwards.
 */
package com.caldano.lockscreentemplate.domain.security;

/**
 * The lock screen's PIN, null when none is set, and the keypad's style.
 */
public class SecurityInfo {
    private String password;
    private PinStyle pinStyleType;

    public SecurityInfo(String password, PinStyle pinStyleType) {
        this.password = password;
        this.pinStyleType = pinStyleType;
    }

    /**
     * No PIN, with the IOS_STYLE keypad.
     */
    public static SecurityInfo createEmpty() {
        return new SecurityInfo(null, PinStyle.IOS_STYLE);
    }

    public String getPassword() {
        return password;
    }

    public PinStyle getPinStyleType() {
        return pinStyleType;
    }

    public void setPinStyleType(PinStyle pinStyleType) {
        this.pinStyleType = pinStyleType;
    }
}

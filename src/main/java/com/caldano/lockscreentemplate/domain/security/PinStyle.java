/*
 * The keypad look stored in SecurityInfo; createEmpty uses IOS_STYLE.
 */
package com.caldano.lockscreentemplate.domain.security;

/**
 * Looks of the PIN keypad.
 */
public enum PinStyle {
    IOS_STYLE, DARK_STYLE
}

package com.caldano.lockscreentemplate.callback;

/**
 * Gives the status icon for a level from 0 to 1.
 */
public interface BrightnessCallback {
    Integer getIconResource(float value, boolean isLight);
}

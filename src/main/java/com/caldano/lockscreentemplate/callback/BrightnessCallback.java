/*
 * Maps a level and a charging flag to a boxed icon resource id.
 */
package com.caldano.lockscreentemplate.callback;

/**
 * Gives the battery icon for a level from 0 to 1, or charging.
 */
public interface BrightnessCallback {
    Integer getIconResource(float level, boolean charging);
}

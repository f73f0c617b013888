/*
 * Passed to MusicControllerListener when the controller view's visibility flips.
 */
package com.beldezo.ios.remotecontroller.model;

/** Whether the music controller is shown on the lock screen. */
public enum MusicVisibility {
    VISIBLE,
    GONE
}

/*
 * Refreshes the shown time and date; ScreenStateReceiver calls these on time broadcasts.
 */
package com.caldano.lockscreentemplate.callback;

public interface TimeUpdatable {
    void refreshTime();

    void refreshDate();
}

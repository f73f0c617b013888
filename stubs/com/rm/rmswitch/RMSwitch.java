/*
 * Stand-in for RMSwitch (com.rm:rmswitch is not served by any registry here): an on/off switch that a tap
 * toggles, telling its observers the new state; setChecked from code tells no one.
 */
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {
    private final List<RMSwitchObserver> observers = new ArrayList<>();

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds an observer of taps. */
    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        for (RMSwitchObserver observer : observers) {
            observer.onCheckStateChange(this, isChecked());
        }
        return handled;
    }

    /** Observer of the switch's taps. */
    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }
}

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
    private final List<a_2> observers = new ArrayList<>();

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds an observer of taps. */
    public void a(a_2 observer) {
        observers.add(observer);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        for (a_2 observer : observers) {
            observer.a(this, isChecked());
        }
        return handled;
    }

    /** Observer of the switch's taps. */
    public interface a_2 {
        void a(RMSwitch switchView, boolean isChecked);
    }
}

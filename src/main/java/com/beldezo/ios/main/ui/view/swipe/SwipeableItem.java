/*
 * Rows report through getWidth how far they can be swiped open.
 */
package com.beldezo.ios.main.ui.view.swipe;

/**
 * A list row that can be swiped open by the width of its action panel.
 */
public interface SwipeableItem {
    float getWidth();
}

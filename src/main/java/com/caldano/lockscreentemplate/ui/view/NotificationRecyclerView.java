/*
 * A RecyclerView that adds no behaviour; the constructor taking an AttributeSet lets it be
 * inflated from an XML layout.
 */
package com.caldano.lockscreentemplate.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The lock screen's list of notifications.
 */
public class NotificationRecyclerView extends RecyclerView {

    public NotificationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

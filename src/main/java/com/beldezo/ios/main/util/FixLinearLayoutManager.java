/*
 * A LinearLayoutManager with the default vertical orientation whose one change is to turn
 * predictive item animations off.
 */
package com.beldezo.ios.main.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list manager without predictive animations, which the notification list's posted
 * changes and deferred sorts would put out of step with the adapter.
 */
public class FixLinearLayoutManager extends LinearLayoutManager {

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the pre-layout pass that predictive animations need and
        // lays items out once per change.
        return false;
    }
}

/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (no ad network here): a plain placeholder ad that
 * reports itself loaded, and opened when tapped.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeExpressAdView extends TextView implements View.OnClickListener {
    private AdListener listener = new AdListener() {
    };

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(this);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and onAdLoaded always follows, never onAdFailedToLoad; the real view
     * fetches an ad over the network and can fail.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void onClick(View v) {
        listener.onAdOpened();
    }
}

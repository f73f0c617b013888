/*
 * Builds the right-hand lock screen panel. It inflates its layout into itself, appends a
 * WeatherView to the inner linear layout, and loads a native express ad; opening that ad asks the
 * lock screen to unlock through LockScreenCallbacks2. The blurring layout gets its source image
 * later through setWallpaperView, and invalidateBlur redraws it when the owner's pager scrolls.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.caldano.lockscreentemplate.callback.LockScreenCallbacks2;
import com.beldezo.ios.main.weather.WeatherView;
import com.vera.iphone.lockscreen.R;

public class RightPanelView extends RelativeLayout {

    private final Handler handler = new Handler();
    private WeatherView weatherView;
    private BlurringRelaltiveLayout blurView;
    private View wallpaperView;
    /**
     * Set before initViews in the constructor because the ad listener built there calls
     * requestUnlock on it.
     */
    LockScreenCallbacks2 listener;

    public RightPanelView(Context context, LockScreenCallbacks2 listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    public void setWallpaperView(ImageView backgroundImage) {
        this.wallpaperView = backgroundImage;
        if (blurView == null) {
            Log.e("BL", "blurView: null");
        }
        if (backgroundImage == null) {
            Log.e("BL", "wallpaperview: null");
        }
        // The blur layout draws from the wallpaper image handed over here; blurView is only found
        // by initViews, which the constructor has already run.
        blurView.setBlurredView(backgroundImage);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View weatherHolder = inflater.inflate(R.layout.view_lock_right, this);
        weatherView = new WeatherView(weatherHolder.getContext());
        LinearLayout rightViewLinear = (LinearLayout) weatherHolder.findViewById(R.id.right_view_linear);
        rightViewLinear.addView(weatherView);
        blurView = (BlurringRelaltiveLayout) weatherHolder.findViewById(R.id.blurring_view_forecast);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("RightView", "onAdFailedToLoad: " + Integer.toString(errorCode));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad starts the owner's unlock flow.
                listener.requestUnlock();
                Log.e("RightView", "onAdOpened: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("RightView", "onAdLoaded: ");
                // The ad view is made visible only once an ad has loaded; a failed load is only
                // logged with its error code.
                adView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending runnable and message on this handler, so nothing
        // posted by initViews runs after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * The null check lets this be called whether or not initViews found the blur layout.
     */
    public void invalidateBlur() {
        if (blurView != null) {
            blurView.invalidate();
        }
    }
}

/* Stand-in for Google Mobile Ads' AdListener (not served by any registry here). */
package com.google.android.gms.ads;

/**
 * Only these three callbacks exist here; the real AdListener has more, such as onAdClosed.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

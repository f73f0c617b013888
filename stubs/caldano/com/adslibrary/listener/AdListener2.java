/* Stand-in for the maker's ads library (not served by any registry here): what a native ad reports. */
package caldano.com.adslibrary.listener;

public interface AdListener2 {
    void onAdLoaded();

    void onAdClosed();

    void onAdClicked();
}

/*
 * Stand-in for the maker's ads library (not served by any registry here): sets up the app's ads. With no
 * ad network to reach, build only records whether ads are on.
 */
package caldano.com.adslibrary;

import android.content.Context;
import android.util.Log;

public class AdsBuilder {
    private static boolean adsEnabled;
    private AdNetwork network = AdNetwork.ADMOB;
    private boolean premium;

    private AdsBuilder() {
    }

    public static AdsBuilder with(Context context, String appId) {
        return new AdsBuilder();
    }

    public AdsBuilder network(AdNetwork network) {
        this.network = network;
        return this;
    }

    public AdsBuilder premium(boolean premium) {
        this.premium = premium;
        return this;
    }

    public AdsBuilder adUnitIds(String admobUnitId, String facebookPlacementId) {
        return this;
    }

    public void build() {
        // premium users see no ads
        adsEnabled = !premium;
        Log.d("AdsBuilder", network + " ads " + (adsEnabled ? "on" : "off"));
    }
}

/*
 * Stand-in for the maker's ads library (not served by any registry here): a native ad placed in a
 * container. No ad network can be reached here, so load fills nothing and the listener hears nothing.
 */
package caldano.com.adslibrary;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import caldano.com.adslibrary.listener.AdListener2;

public class AdBuilder {
    private AdNetwork network = AdNetwork.ADMOB;

    private AdBuilder() {
    }

    public static AdBuilder with(Context context, String appId) {
        return new AdBuilder();
    }

    public AdBuilder setContainer(ViewGroup container) {
        return this;
    }

    public AdBuilder setAdUnitIds(String admobUnitId, String facebookPlacementId) {
        return this;
    }

    public AdBuilder setNetwork(AdNetwork network) {
        this.network = network;
        return this;
    }

    public AdBuilder setAutoRefresh(boolean autoRefresh, int intervalSeconds) {
        return this;
    }

    public AdBuilder setConfig(String config) {
        return this;
    }

    public AdBuilder setListener(AdListener2 listener) {
        return this;
    }

    public void load() {
        Log.d("AdBuilder", network + ": no fill");
    }
}

/* Stand-in for Fabric (not served by any registry here): holds the kits it was built with, for this process. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric instance;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * Only keeps the instance and logs the count; the real Fabric.with also initializes each kit,
     * and the builder here ignores its context and app identifier.
     */
    public static Fabric with(Fabric fabric) {
        instance = fabric;
        Log.d("Fabric", "started with " + fabric.kits.length + " kits");
        return instance;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}

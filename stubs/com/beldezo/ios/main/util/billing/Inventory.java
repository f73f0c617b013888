/* Stand-in for the Google Play billing helper's inventory (Google Play billing can't be had here). */
package com.beldezo.ios.main.util.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> purchases;

    Inventory(Set<String> purchases) {
        this.purchases = new HashSet<>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }
}

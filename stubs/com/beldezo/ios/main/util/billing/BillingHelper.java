/*
 * Stand-in for the Google Play billing helper (Google Play billing can't be had here). It answers
 * unpaid: setup succeeds, the inventory holds no purchase and a purchase does not go through. Only
 * a test's own call to recordPurchase puts one in the inventory.
 */
package com.beldezo.ios.main.util.billing;

import android.app.Activity;
import android.content.Context;


public class BillingHelper {
    private static final String PURCHASES = "billing_stand_in_purchases";
    private final Context context;

    public BillingHelper(Context context, String publicKey) {
        this.context = context;
    }

    /** For tests only: a purchase made outside the app, kept with the app's data. */
    public static void recordPurchase(Context context, String sku) {
        context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE).edit().putBoolean(sku, true).apply();
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
    }

    public void queryInventoryAsync(InventoryListener listener) throws BillingException {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory"), new Inventory(context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE).getAll().keySet()));
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing is not available"), sku);
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, String sku);
    }

    public static class BillingException extends Exception {
    }
}

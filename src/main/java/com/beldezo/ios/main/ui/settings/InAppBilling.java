/*
 * Offers the premium purchase with a line of text and a buy button. It also starts the billing
 * helper's setup, and when setup succeeds it queries owned purchases so that an earlier premium
 * purchase is restored into FeedbackStorage. A successful purchase sets the same premium flag and
 * closes the screen; a failed one shows the result's message.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.ios.main.util.FeedbackStorage;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.beldezo.ios.main.util.billing.BillingResult;
import com.beldezo.ios.main.util.billing.Inventory;

/**
 * The purchase of "premium": all wallpapers and notification styles, and no ads.
 */
public class InAppBilling extends AppCompatActivity implements BillingHelper.PurchaseListener {
    /** Google Play's licence key of the app: a placeholder, no key is made here. */
    public static final String PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Product id used both for the purchase flow and for the inventory lookup, so the two must
     * stay the same string.
     */
    private static final String PREMIUM = "premium";
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SettingsScreen.column(this);
        TextView text = new TextView(this);
        text.setText("Premium: all wallpapers and notification styles, and no ads.");
        column.addView(text);
        // The click handler reads billingHelper when clicked. The field is assigned a few lines
        // below, still inside onCreate, before any click can be handled on the main thread.
        SettingsScreen.button(column, "Buy premium", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingHelper.launchPurchaseFlow(InAppBilling.this, PREMIUM, InAppBilling.this);
            }
        });
        billingHelper = new BillingHelper(this, PUBLIC_KEY);
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    try {
                        // Runs only after a successful setup. A failed setup leaves the stored
                        // premium flag as it was.
                        billingHelper.queryInventoryAsync(new BillingHelper.InventoryListener() {
                            @Override
                            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                                // Only ever sets the flag to true; nothing here clears it when the
                                // purchase is absent.
                                if (result.isSuccess() && inventory.hasPurchase(PREMIUM)) {
                                    FeedbackStorage.setPremium(getApplicationContext(), true);
                                }
                            }
                        });
                    } catch (BillingHelper.BillingException e) {
                        // A query failure is only logged, and the buy button still works.
                        Log.e("InAppBilling", "queryInventory: ", e);
                    }
                }
            }
        });
    }

    @Override
    public void onPurchaseFinished(BillingResult result, String sku) {
        if (result.isSuccess()) {
            // Stores premium before finishing, so screens that read FeedbackStorage afterwards
            // already see it.
            FeedbackStorage.setPremium(getApplicationContext(), true);
            finish();
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

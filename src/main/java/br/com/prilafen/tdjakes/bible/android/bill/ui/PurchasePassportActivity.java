/*
 * Runs the billing flow and checks the inventory for the noads product, returning RESULT_OK to the
 * calling activity only when that purchase is found and RESULT_CANCELED in every other case,
 * including a failed setup.
 */
package br.com.prilafen.tdjakes.bible.android.bill.ui;

import android.os.Bundle;

import br.com.prilafen.tdjakes.bible.android.bill.ui.base.BillingBaseActivity;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

public class PurchasePassportActivity extends BillingBaseActivity {

    @Override
    protected void onSetupFailed() {
        showToast("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void onSetupSucceeded() {
        // Setup success is the first point where the inventory query can run, because it needs the
        // helper that the base onCreate built and started.
        restorePurchase("br.com.prilafen.nivlive.item.noads");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the caller sees a cancel if the activity closes before a
        // purchase is found.
        setResult(RESULT_CANCELED);

    }

    @Override
    protected void onItemRestored(IabResult rl, Inventory inventory) {
        super.onItemRestored(rl, inventory);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onInventoryError(IabResult rl) {
        super.onInventoryError(rl);
        setResult(RESULT_CANCELED);
        finish();
    }


}

package br.com.prilafen.tdjakes.bible.android.bill.ui;

import android.os.Bundle;

import br.com.prilafen.tdjakes.bible.android.bill.ui.base.PurchaseBaseActivity;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

public class PurchasePassportActivity extends PurchaseBaseActivity {

    @Override
    protected void onSetupFailed() {
        showToast("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void onSetupSucceeded() {
        restorePurchase("br.com.prilafen.nivlive.item.noads");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

    }

    @Override
    protected void onItemRestored(IabResult rl, Purchase inventory) {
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

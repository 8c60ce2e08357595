/*
 * Checks whether the user already owns one fixed in-app item. onCreate shows the purchase layout,
 * presets RESULT_CANCELED and starts IabHelper setup. On success, the subclass's startRestore
 * calls restorePurchase, which queries the inventory asynchronously with inventoryListener as
 * callback. The listener sets isPremium from the inventory and calls onRestoreSuccess or
 * onRestoreError. The class also implements the same inventory callback itself with the same
 * steps, sharing isPremium; onDestroy disposes the helper.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui.base;

import android.content.Intent;
import android.os.Bundle;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.trace.log.TraceLog;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public abstract class RestoreBillingActivity extends BaseActivity
        implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {
    
    /**
     * Set by either inventory callback to whether a purchase for the fixed SKU exists; a failed
     * query leaves it unchanged.
     */
    boolean isPremium = false;

    private IabHelper billingHelper;

    /**
     * Disposal errors are ignored and the field is cleared either way.
     */
    private void disposeHelper() {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                // ignore
            }
        }
        billingHelper = null;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            TraceLog.logTrace("In-app Billing set up" + result);
            startRestore();
        } else {
            TraceLog.logTrace("Problem setting up In-app Billing: "
                    + result);
            onSetupFailed();
        }
    }

    /**
     * The sku argument is only logged; ownership is checked against the SKU string fixed in the
     * listener. If starting the query throws, no callback follows.
     */
    protected void restorePurchase(String sku) {
        TraceLog.logTrace("Entrei para o restorepurchade: " + sku);
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(sku);

        try {
            // Query inventory for owned product.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        setResult(RESULT_CANCELED);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		(billingHelper = new IabHelper(this,
				base64EncodedPublicKey)).startSetup( (IabHelper.OnIabSetupFinishedListener) this );
    }

    @Override
    protected void onDestroy() {
        disposeHelper();
        super.onDestroy();
    }

    /**
     * The default only logs; on the failed-query path, the screen closes only if an override
     * finishes it.
     */
    protected void onRestoreError(IabResult result) {
        TraceLog.logTrace("Error Restoring: " + result);
    }

    // Listener que recebe a informação do query inventory

    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            TraceLog.logTrace("Query inventory finished.");
            // Verifica se houve algum erro
            if (result.isFailure()) {
                TraceLog.logTrace("Failed to query inventory: "
                        + result);
                // This returns before the finish() below, so on a failed query the screen closes
                // only if an override of onRestoreError finishes it, as RestorePurchaseActivity
                // does.
                onRestoreError(result);
                return;
            }

            TraceLog.logTrace("Query inventory was successful:" + result);
            TraceLog.logTrace("Query inventory was successful inv:"
                    + inventory);

            // Verifica se a compra foi efetuada e restaura
            Purchase premium = inventory
                    .getPurchase("br.com.prilafen.nivlive.item.nivlive");
            // A null purchase means the item is not owned. That case reports through
            // onRestoreError with the query's successful result, and finish() then runs for both
            // outcomes.
            isPremium = (premium != null);

            if (!isPremium) {
                // does not own the item
                onRestoreError(result);
                TraceLog.logTrace("Usuário não é premium: " + result);
            } else {
                onRestoreSuccess(result, inventory);
            }

            TraceLog.logTrace("User is "
                    + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            finish();
        }
    };

    /**
     * Same steps as inventoryListener. On failure it reports and returns without finishing;
     * otherwise it sets isPremium from the fixed SKU, reports success or error, and finishes.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        TraceLog.logTrace("Query inventory finished.");
        if (result.isFailure()) {
            TraceLog.logTrace("Failed to query inventory: "
                    + result);
            onRestoreError(result);
            return;
        }

        TraceLog.logTrace("Query inventory was successful:" + result);
        TraceLog.logTrace("Query inventory was successful inv:"
                + inventory);

        isPremium = inventory
                    .getPurchase("br.com.prilafen.nivlive.item.nivlive") != null;

        if (!isPremium) {
            // does not own the item
            onRestoreError(result);
            TraceLog.logTrace("Usuário não é premium: " + result);
        } else {
            onRestoreSuccess(result, inventory);
        }

        TraceLog.logTrace("User is "
                + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
        finish();
    }


    /**
     * Receives the whole Inventory, not a single Purchase; an override can read the owned purchase
     * back with getPurchase.
     */
    protected void onRestoreSuccess(IabResult result, Inventory purchase) {
        TraceLog.logTrace("Item Restored: " + result);
    }

    protected abstract void onSetupFailed();

    protected abstract void startRestore();

}

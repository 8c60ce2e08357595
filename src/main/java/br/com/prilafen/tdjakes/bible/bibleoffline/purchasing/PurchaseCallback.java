/*
 * Turns Amazon IAP responses into unlock decisions for a BuyFragment. The fragment toggles the
 * active flag, and purchase and update responses are ignored while it is off. User data is always
 * accepted and sets the marketplace used to match SKUs. Every handled receipt is reported through
 * unlockIfReady, with whether it is owned and whether the marketplace is known.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.purchasing;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Receives the Amazon purchase responses for BuyFragment while it is active and unlocks NIV Live
 * when a receipt for one of the Product SKUs in the user's marketplace arrives.
 */
public class PurchaseCallback {
    private final BuyFragment fragment;
    private boolean active;
    /**
     * Null until a successful user-data response arrives.
     */
    private String marketplace;

    public PurchaseCallback(BuyFragment fragment) {
        this.fragment = fragment;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    void onUserData(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            marketplace = response.getUserData().getMarketplace();
        }
    }

    void onPurchase(PurchaseResponse response) {
        if (!active) return;
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            handleReceipt(response.getReceipt());
        } else if (response.getRequestStatus() != PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            // ALREADY_PURCHASED is not shown as a failure; every other non-success status is
            // reported in a toast.
            fragment.showToast("Purchase failed: " + response.getRequestStatus());
        }
    }

    void onPurchaseUpdates(PurchaseUpdatesResponse response) {
        if (!active || response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return;
        for (Receipt receipt : response.getReceipts()) {
            handleReceipt(receipt);
        }
        if (response.hasMore()) {
            // With false the service doesn't start over, and the next page arrives again through
            // onPurchaseUpdates.
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    private void handleReceipt(Receipt receipt) {
        // A canceled receipt, or one whose SKU Product.find doesn't match for this marketplace, is
        // not owned; only owned receipts are marked fulfilled.
        boolean owned = !receipt.isCanceled() && Product.find(receipt.getSku(), marketplace) != null;
        if (owned) {
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        }
        fragment.unlockIfReady(owned, marketplace != null);
    }
}

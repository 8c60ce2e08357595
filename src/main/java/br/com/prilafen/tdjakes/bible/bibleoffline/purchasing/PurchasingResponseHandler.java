/*
 * Implements the IAP listener by forwarding each response unchanged to the matching
 * package-private method of one PurchaseCallback, which applies its own active check; product data
 * responses are dropped.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.purchasing;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Hands the Amazon Appstore's responses to the PurchaseCallback.
 */
public class PurchasingResponseHandler implements PurchasingListener {
    private final PurchaseCallback callback;

    public PurchasingResponseHandler(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // User data is forwarded even while the callback is inactive, so the marketplace is still
        // recorded.
        callback.onUserData(response);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        callback.onPurchase(response);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        callback.onPurchaseUpdates(response);
    }
}

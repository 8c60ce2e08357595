/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (a billing service, not rebuilt here; the
 * served jar fails bytecode verification under Robolectric). It answers unpaid: the user is known
 * (marketplace "US"), no receipt is owned, and a purchase fails. Responses come on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Set;

public class PurchasingService {
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    private static RequestId answer(Runnable response) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(response);
        return new RequestId();
    }

    public static RequestId getUserData() {
        final PurchasingListener l = listener;
        return answer(() -> l.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData("US"))));
    }

    /**
     * The sku is ignored and no purchase screen opens, unlike the SDK.
     */
    public static RequestId purchase(String sku) {
        final PurchasingListener l = listener;
        return answer(() -> l.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
    }

    public static RequestId getProductData(Set<String> skus) {
        final PurchasingListener l = listener;
        return answer(() -> l.onProductDataResponse(new ProductDataResponse()));
    }

    /**
     * The reset flag is ignored; the SDK uses it to ask for all receipts.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final PurchasingListener l = listener;
        return answer(() -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, Collections.emptyList())));
    }

    /**
     * Does nothing, where the SDK reports the fulfillment to the Appstore.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }
}

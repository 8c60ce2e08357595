/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (a billing service, not rebuilt here; the
 * served jar fails bytecode verification under Robolectric).
 */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts) {
        this.status = status;
        this.receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    /**
     * Always false here; the SDK's is true while more receipts remain.
     */
    public boolean hasMore() {
        return false;
    }
}

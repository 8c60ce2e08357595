/*
 * Stand-in for Google Play's in-app billing helper purchase (a billing service, not rebuilt here).
 */
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

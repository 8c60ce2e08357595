/*
 * Stand-in for Google Play's in-app billing AIDL interface (a billing service, not rebuilt here).
 * The app only holds a reference to it; nothing binds the service.
 */
package com.android.vending.billing;

public interface IInAppBillingService {
}

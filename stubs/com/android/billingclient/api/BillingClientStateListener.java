// Stand-in for Google Play Billing's BillingClientStateListener: onBillingSetupFinished when setup
// finishes, onBillingServiceDisconnected when the service disconnects.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

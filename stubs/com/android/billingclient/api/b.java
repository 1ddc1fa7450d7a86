// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (obfuscated name used by BillingManager).
package com.android.billingclient.api;

public interface b {
    void a(g billingResult);
}

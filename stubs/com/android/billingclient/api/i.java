// Stand-in for Google Play Billing's ConsumeResponseListener (obfuscated name used by BillingManager).
package com.android.billingclient.api;

public interface i {
    void a(g billingResult, String purchaseToken);
}

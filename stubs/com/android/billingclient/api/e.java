// Stand-in for Google Play Billing's BillingClientStateListener (obfuscated name used by BillingManager):
// a(g) when setup finishes, a() when the service disconnects.
package com.android.billingclient.api;

public interface e {
    void a(g billingResult);

    void a();
}

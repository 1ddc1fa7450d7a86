// Stand-in for Google Play Billing's PurchasesUpdatedListener (obfuscated name BillingManager implements):
// the answer to a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void a(g billingResult, List<k> purchases);
}

// Stand-in for Google Play Billing's PurchasesResponseListener (obfuscated name used by BillingManager):
// the answer to a query of the purchases the user owns.
package com.android.billingclient.api;

import java.util.List;

public interface m {
    void a(g billingResult, List<k> purchases);
}

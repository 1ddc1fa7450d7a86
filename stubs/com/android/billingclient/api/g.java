// Stand-in for Google Play Billing's BillingResult under the obfuscated name BillingManager uses;
// it is a BillingResult, so what BillingManager hands on is what JsBridge reads.
package com.android.billingclient.api;

public class g extends BillingResult {

    g(int responseCode, String debugMessage) {
        super(responseCode, debugMessage);
    }

    /** The response code. */
    public int a() {
        return getResponseCode();
    }

    /** The debug message. */
    public String c() {
        return debugMessage;
    }
}

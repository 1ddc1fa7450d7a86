// Stand-in for Google Play Billing's BillingResult (public name, read by JsBridge): a response code
// and a debug message. The obfuscated name `g` used by BillingManager is a subclass of it.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

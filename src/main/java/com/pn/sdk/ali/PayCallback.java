/*
 * Callback pair reporting whether a payment succeeded or failed.
 */
package com.pn.sdk.ali;

public interface PayCallback {

    void onSuccess();

    void onFailure();
}

/*
 * Callback interface that delivers one String result through onResult.
 */
package com.pn.sdk.util;

public interface StringCallback {
    public void onResult(String result);
}

/*
 * Callback through which each login helper reports one outcome: a success flag, account id, token
 * and failure text.
 */
package com.pn.sdk.analytics;

public interface LoginListener {

    void onResult(boolean success, String openId, String token, String failMsg);
}

// Stand-in for Alibaba phone-number auth's pre-login listener (the auth SDK is not served).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String result);
}

// Stand-in for Alibaba phone-number auth's token listener (the auth SDK is not served).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

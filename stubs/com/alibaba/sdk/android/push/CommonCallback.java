package com.alibaba.sdk.android.push;

/**
 * Stand-in for Alibaba Cloud Push's result callback (see CloudPushService): the methods the
 * project's callback overrides.
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

/*
 * Receives a WeChat payment outcome; WechatHelper passes false when WeChat is not installed.
 */
package com.pn.sdk.wechat;

public interface PayResultCallback {
    public void onResult(boolean result);
}

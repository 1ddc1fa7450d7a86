// Stand-in for Alibaba phone-number auth's log reporter (the auth SDK is not served); sends nothing.
package com.mobile.auth.gatewayauth;

public class AuthReporter {
    public void setLoggerEnable(boolean enable) {
    }
}

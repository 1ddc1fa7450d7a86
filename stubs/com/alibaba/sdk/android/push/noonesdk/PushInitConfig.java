package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

/**
 * Stand-in for Alibaba Cloud Push's set-up values (see PushServiceFactory); the values are public
 * so a test can read what the app gave.
 */
public class PushInitConfig {
    public final Application application;
    public final String appKey;
    public final String appSecret;

    private PushInitConfig(Builder builder) {
        application = builder.application;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
    }

    public static class Builder {
        private Application application;
        private String appKey;
        private String appSecret;

        public Builder application(Application app) {
            application = app;
            return this;
        }

        public Builder appKey(String key) {
            appKey = key;
            return this;
        }

        public Builder appSecret(String secret) {
            appSecret = secret;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}

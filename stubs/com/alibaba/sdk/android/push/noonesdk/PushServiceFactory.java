package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for Alibaba Cloud Push's set-up entry (see CloudPushService). The config given to init
 * is kept in {@link #initConfig} so a test can read it.
 */
public class PushServiceFactory {
    public static PushInitConfig initConfig;
    private static final CloudPushService service = new CloudPushService();

    public static void init(PushInitConfig config) {
        initConfig = config;
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}

/*
 * Subclasses the Aliyun push MessageReceiver without overriding any callback, so inherited
 * behaviour handles every message.
 */
package com.pn.sdk.ali.cloud;

import com.alibaba.sdk.android.push.MessageReceiver;

public class PnAliCloudMessageReceiver extends MessageReceiver {
    private static int instanceCount;

    private final String logTag = "PnSDK PnAliCloudMessageReceiver";

    public PnAliCloudMessageReceiver() {
    }

}

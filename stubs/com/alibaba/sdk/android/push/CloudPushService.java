package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for Alibaba Cloud Push's service (a push server, not served here). Registering needs
 * no server and answers success through the callback; what the app sets is kept in public fields
 * so a test can read it. Nothing is ever pushed: a test delivers a message by sending a broadcast
 * to the app's MessageReceiver.
 */
public class CloudPushService {
    public boolean registered;
    public int notificationSmallIcon;

    public void register(Context context, CommonCallback callback) {
        registered = true;
        // Answers success before returning. The real service answers later, after reaching its
        // server.
        callback.onSuccess("success");
    }

    public void setNotificationSmallIcon(int iconId) {
        notificationSmallIcon = iconId;
    }
}

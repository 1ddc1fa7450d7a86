package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Alibaba Cloud Push's receiver base class (a push server, not served here). The
 * project's receiver overrides none of its callbacks, so the base keeps each delivery the app
 * receives in {@link #received} for a test to read, and does nothing else.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}

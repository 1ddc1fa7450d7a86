package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ByteDance's AppLog (Toutiao analytics, a server, not served here). Sends nothing:
 * each call, its own and GameReportHelper's, is kept in {@link #events} as text so a test can
 * read it; the config given to init is kept in {@link #config}.
 */
public class AppLog {
    public static final List<String> events = new ArrayList<>();
    public static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void onResume(Context context) {
        events.add("onResume");
    }

    public static void onPause(Context context) {
        events.add("onPause");
    }

    public static void setUserUniqueID(String id) {
        events.add("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }
}

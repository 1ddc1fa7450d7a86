package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (the served 6.x needs Xiaomi's referrer library, which no
 * registry here has, and fails to load). Sends nothing: what it is given is kept in the public
 * fields below so a test can read it. No attribution server answers, so the conversion
 * listener is never called.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static String devKey;
    public static boolean started;
    public static boolean debugLog;
    public static String customerUserId;
    public static final Map<String, Object> additionalData = new HashMap<>();
    /** Each logged event as "name {key=value, ...}". */
    public static final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + " " + eventValues);
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}

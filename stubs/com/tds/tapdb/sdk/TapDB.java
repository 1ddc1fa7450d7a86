package com.tds.tapdb.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TapDB's analytics entry {@code TapDB} (an analytics server, not served here).
 * Sends nothing: each call is kept in {@link #calls} as "name(arguments)" so a test can read it.
 */
public class TapDB {
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context, String appId, String channel, String version) {
        calls.add("init(" + appId + ", " + channel + ", " + version + ")");
    }

    public static void clearUser() {
        calls.add("clearUser()");
    }

    public static void setUser(String value) {
        calls.add("setUser(" + value + ")");
    }

    public static void setLevel(int value) {
        calls.add("setLevel(" + value + ")");
    }

    public static void setName(String value) {
        calls.add("setName(" + value + ")");
    }

    public static void setServer(String value) {
        calls.add("setServer(" + value + ")");
    }

    public static void setHost(String value) {
        calls.add("setHost(" + value + ")");
    }
}

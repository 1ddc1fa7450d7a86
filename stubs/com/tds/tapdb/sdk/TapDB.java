package com.tds.tapdb.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TapDB's analytics entry (an analytics server, not served here), under the short
 * name of the obfuscated build the project calls. Sends nothing: each call is kept in
 * {@link #calls} as "name(arguments)" so a test can read it.
 */
public class TapDB {
    public static final List<String> calls = new ArrayList<>();

    public static void a(Context context, String appId, String channel, String version) {
        calls.add("a(" + appId + ", " + channel + ", " + version + ")");
    }

    public static void a() {
        calls.add("a()");
    }

    public static void a(String value) {
        calls.add("a(" + value + ")");
    }

    public static void a(int value) {
        calls.add("a(" + value + ")");
    }

    public static void b(String value) {
        calls.add("b(" + value + ")");
    }

    public static void c(String value) {
        calls.add("c(" + value + ")");
    }

    public static void d(String value) {
        calls.add("d(" + value + ")");
    }
}

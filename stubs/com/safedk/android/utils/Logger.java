package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger (instrumentation that an ad SDK's build tool put into the code, not
 * served here): writes the line to the Android log.
 */
public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}

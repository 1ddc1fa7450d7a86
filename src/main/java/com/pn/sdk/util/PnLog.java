package com.pn.sdk.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 调试输出工具
 */
public class PnLog {

    /**
     * 是否输出调试信息
     */
    public static boolean debugEnabled = false;

    /**
     *  输出 verbose 信息
     * @param tag              tag
     * @param errorMessage  errorMessage
     */
    public static void verbose(final String tag, final String errorMessage) {
        // Every method here silently drops null or empty messages.
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.v(tag, errorMessage);
        }
    }

    /**
     *  输出 debug 信息
     * @param tag              tag
     * @param errorMessage  errorMessage
     */
    public static void debug(final String tag, final String errorMessage) {
        // Logs even when debugEnabled is false; only debugInfo honours that flag.
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.d(tag, errorMessage);
        }
    }

    /**
     *  输入info信息
     * @param tag              tag
     * @param errorMessage  errorMessage
     */
    public static void info(final String tag, final String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.i(tag, errorMessage);
        }
    }

    /**
     *  输入警告信息
     * @param tag              tag
     * @param errorMessage  errorMessage
     */
    public static void warn(final String tag, final String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.w(tag, errorMessage);
        }
    }


    /**
     *  输入错误信息 Error
     *
     * @param tag              tag
     * @param errorMessage  errorMessage
     */
    public static void error(final String tag, final String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.e(tag, errorMessage);
        }
    }

    /**
     *  输入debug 打印信息，仅在 debugEnabled 时输出
     * @param tag              tag
     * @param errorMessage  errorMessage
     */
    public static void debugInfo(final String tag, final String errorMessage) {
        // The only method gated by debugEnabled, and it logs at info level.
        if (debugEnabled && !TextUtils.isEmpty(errorMessage)) {
            Log.i(tag, errorMessage);
        }
    }
}

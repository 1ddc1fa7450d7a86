/*
 * Posts a Runnable to the main thread, through the application's main executor on Android 9 and
 * later, otherwise through a main-Looper Handler.
 */
package com.pn.sdk.wrappWebview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;

public class MainThreadRunner {
    public static void runOnMainThread(Runnable runnable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            PnApplication.application.getMainExecutor().execute(runnable);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }
}

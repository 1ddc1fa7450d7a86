/*
 * Thread whose run sends a script to a WebView: on Android 4.4 and later through
 * evaluateJavascript, logging the script and its result in the callback; earlier, as a javascript:
 * URL with only the script logged.
 */
package com.pn.sdk.wrappWebview;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pn.sdk.util.PnLog;

public class JsCallThread extends Thread{

    private final String logTag = "PnSDK CallJsThread";

    WebView webView;
    String script;

    public JsCallThread(WebView webView, String script) {
        this.script = script;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //此方法效率高,可以获得返回值
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //android的调用后,回调结果
                    logResult(value);
                }

                // Both log lines run only after the result arrives, so the script is logged
                // together with its value.
                public void logResult(String value) {
                    PnLog.info(logTag,"调用js: "+script);
                    PnLog.debug(logTag,"调用js返回值:"+value);
                }
            });
        } else {//会刷新页面,无法获得返回值
            PnLog.info(logTag,"调用js: "+script);
            webView.loadUrl("javascript:" + script);
        }
    }
}

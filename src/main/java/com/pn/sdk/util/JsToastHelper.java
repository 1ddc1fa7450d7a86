/*
 * Shows toasts through the application context, and forwards messages to a JavaScript page held in
 * one shared, lazily created PnWebView. Each entry method builds a javascript: URL and does its
 * work inside a Runnable passed to MainThreadRunner.runOnMainThread. The first call creates the
 * view, exposes a JsBridge as PnSDKNative, loads a toast.html asset and starts a pending list.
 * Calls that arrive before the page finishes are queued. When the page finishes, the first call's
 * string is submitted, then the queued ones, and the list is set to null; after that, calls go
 * straight to the page.
 */
package com.pn.sdk.util;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;

public class JsToastHelper {

    public static void showToast(final String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(final String message, int duration) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(PnApplication.application, message, duration).show();

    }

    /**
     * Shared by both entry methods; it is created once and never cleared, so the page loads only
     * on the first call.
     */
    private static PnWebView webView;

    /**
     * Calls made while the page is still loading, run after the first call once it has loaded;
     * null from then on.
     */
    private static List<String> pendingCalls;

    /**
     *  js 消息场景传送
     *
     * @param jsMethod         jsMethod
     */
    public static void callJsEntry(final String jsMethod) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // e.g. jsMethod "hide" gives javascript:PnSDKEntry('hide').
                final String  jsMethodName = "javascript:PnSDKEntry('" + jsMethod + "')";
                // The creating call keeps its own string only in the page-finished closure, not in
                // the pending list.
                if (webView == null) {
                    webView = new PnWebView(PnApplication.application);
                    pendingCalls = new ArrayList<>();
                    webView.addJavascriptInterface(new JsBridge(webView,null), "PnSDKNative");
                    webView.loadUrl("file:///android_asset/pnsdk/ui/pages/toast.html");

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(final WebView view, String url) {
                            super.onPageFinished(view, url);
                            PnLog.info("PnSDK PnMessage",  "onPageFinished：url: " + url + "  jsMethodName: " + jsMethodName);

                            // The first call runs only after the page has loaded, carrying that
                            // call's own method string, then the calls made while it loaded.
                            MainThreadRunner.runOnMainThread(new JsCallThread(view, jsMethodName));
                            // If onPageFinished fires again, the first call's string is submitted
                            // again, while the list, now null, adds nothing.
                            runPendingCalls(view);

                        }
                    });
                } else if (pendingCalls != null) {
                    // 页面还未加载完成，加载完成后执行
                    pendingCalls.add(jsMethodName);
                } else {
                    // A null pending list means the page has already finished loading.
                    PnLog.info("PnSDK PnMessage",  "mPnWebView != null ," +
                            "onPageFinished：url: " + webView.getOriginalUrl()
                            + "  jsMethodName: " + jsMethodName);
                    // Later calls run right away, once the page has loaded.
                    MainThreadRunner.runOnMainThread(new JsCallThread(webView, jsMethodName));
                }
            }
        });
    }


    public static void callJsEntryWithExtra(final String jsMethod, final String param) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // e.g. jsMethod "a" and param "b" give javascript:PnSDKEntry('a + ,b'), with the
                // literal " + ," inside the quoted JS string.
                final String  jsMethodName = "javascript:PnSDKEntry('" + jsMethod + " + ," + param + "')";
                // Either entry method may create the shared view; whichever runs first owns the
                // page-finished handler.
                if (webView == null) {
                    webView = new PnWebView(PnApplication.application);
                    pendingCalls = new ArrayList<>();
                    webView.addJavascriptInterface(new JsBridge(webView, null), "PnSDKNative");
                    webView.loadUrl("file:///android_asset/pnsdk/ui/pages/toast.html");

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(final WebView view, String url) {
                            super.onPageFinished(view, url);
                            PnLog.info("PnSDK PnMessage",  "onPageFinished：url: " + url + "  jsMethodName: " + jsMethodName);

                            MainThreadRunner.runOnMainThread(new JsCallThread(view, jsMethodName));
                            runPendingCalls(view);

                        }
                    });
                } else if (pendingCalls != null) {
                    // 页面还未加载完成，加载完成后执行
                    pendingCalls.add(jsMethodName);
                } else {
                    PnLog.info("PnSDK PnMessage",  "mPnWebView != null ," +
                            "onPageFinished：url: " + webView.getOriginalUrl()
                            + "  jsMethodName: " + jsMethodName);

                    MainThreadRunner.runOnMainThread(new JsCallThread(webView, jsMethodName));
                }
            }
        });
    }

    /**
     * Submits each queued string in arrival order, then nulls the list so later calls skip the
     * queue; a second call does nothing.
     */
    private static void runPendingCalls(WebView view) {
        if (pendingCalls != null) {
            for (String call : pendingCalls) {
                MainThreadRunner.runOnMainThread(new JsCallThread(view, call));
            }
            pendingCalls = null;
        }
    }
}

/*
 * WebView subclass whose three constructors all call configureSettings, so the settings hold
 * however the view is inflated or built; its other overrides log scrolls or pass straight through.
 */
package com.pn.sdk.wrappWebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pn.sdk.util.PnLog;

/**
 * A WebView with JavaScript and DOM storage on from the moment it is built, and remote debugging
 * in debuggable builds.
 */
@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
public class PnWebView extends WebView {

    private final String logTag = "PnSDK PnWebView";

    public PnWebView(Context context) {
        super(context);
        configureSettings();
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSettings();
    }

    private void configureSettings() {
        // 设置WebView 属性
        getSettings().setJavaScriptEnabled(true);// 设置加载的页面里的JavaScript是否可执行。
        getSettings().setDomStorageEnabled(true);//设置是否使用本地存储
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        // LOAD_DEFAULT uses cached resources while they are valid and fetches from the network
        // otherwise.
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存
        getSettings().setAppCacheEnabled(true); // 开启 Application Caches 功能
        getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小

        // Together with overview mode above, pages are laid out by their viewport meta width and
        // zoomed out to fit the screen width.
        getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        // Color 0 is fully transparent, so whatever lies behind the view shows until the page
        // paints.
        setBackgroundColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置webContentsDebuggingEnabled 是普通js支持的 调试 debug模式 ，可以出现错误信息在Chrome
            setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Logs on every scroll change, which can fire many times during one fling.
        PnLog.debug(logTag,"onScrollChanged");
    }

    @Override
    public void loadUrl(String url) {
        // Plain pass-through to WebView, as is addJavascriptInterface below.
        super.loadUrl(url);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

}

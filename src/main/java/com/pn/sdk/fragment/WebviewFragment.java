/*
 * Opens a general web page from the "url" argument in a PnWebView with a JsBridge exposed as
 * "PnSDKNative". The close button is set from the initial URL before the load and refreshed on
 * each page start. If PnApplication.checkAntiAddiction accepts the URL, the fragment is flagged as
 * an anti-addiction page. Both forms of shouldOverrideUrlLoading send the URL to handleUrl, which
 * can consume a navigation before the WebView follows it.
 */
package com.pn.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.PnWebView;

public class WebviewFragment extends BaseWebFragment {
    private final String logTag = "PnSDK PnWebviewFragment ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = (PnWebView) view.findViewById(R.id.pnWebview);
        webView.addJavascriptInterface(new JsBridge(getActivity(), this, true), "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * 启动参数传递过来的url
         */
        if (getArguments() == null) {
            PnLog.error(logTag, "获取页面url失败，return");
            return;
        }
        String finalUrl = getArguments().getString("url");
        if (PnApplication.checkAntiAddiction(finalUrl)) {
            PnLog.debug(logTag, "AntiAddiction, mBaseFragment.openedAddiction = true!");
            // addictionOpened is a BaseWebFragment field, set here before the page loads.
            this.addictionOpened = true;
        }

        //设置Close Button的状态
        PnUtils.checkCloseBtnStatus(WebviewFragment.this, finalUrl);

        PnLog.debug(logTag, "loadurl: " + finalUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "webview, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PnLog.debug(logTag, "shouldOverrideUrlLoading url1=" + url);
                // True from handleUrl consumes the navigation, and the WebView does not load that
                // URL itself.
                if (handleUrl(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL leaves the URL empty, and the empty string is still passed
                // to handleUrl.
                String url = "";
                if (request != null && request.getUrl() != null)
                    url = request.getUrl().toString();
                PnLog.debug(logTag, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
                if (handleUrl(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        webView.loadUrl(finalUrl);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

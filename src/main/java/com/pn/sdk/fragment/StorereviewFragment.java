/*
 * Loads the "url" argument in a PnWebView with a JsBridge exposed as "PnSDKNative". The "msg" and
 * "seconds" arguments are read but only logged. The client only refreshes the close button as each
 * page starts. Unlike the other web fragments, it never calls PnSDKEntry after a load.
 */
package com.pn.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pn.sdk.R;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.PnWebView;

public class StorereviewFragment extends BaseWebFragment {
    private final String logTag = "PnSDK PnStorereviewFragment ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = (PnWebView) view.findViewById(R.id.pnWebview);
        webView.addJavascriptInterface(new JsBridge(getActivity(), this), "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments no client is installed and nothing is loaded.
        if (getArguments() == null) {
            return;
        }
        String url = getArguments().getString("url");

        String msg = getArguments().getString("msg");
        // getInt returns 0 when "seconds" is absent.
        int seconds = getArguments().getInt("seconds");
        PnLog.debug(logTag, "msg:" + msg + " seconds: " + seconds);
        PnLog.debug(logTag, "loadurl: " + url);

        // Only onPageStarted is overridden, so the page gets no entry call when it finishes
        // loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "storereview, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.loadUrl(url);

    }
}

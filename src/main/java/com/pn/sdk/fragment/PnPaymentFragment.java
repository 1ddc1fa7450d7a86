/*
 * Loads a payment page in a WebView with a JsBridge exposed as PnSDKNative. After each page load
 * it calls the page's PnSDKEntry with one JSON object holding product, srvid, nonce, extra and a
 * fixed paytype of "google". onCreateView must create webView before onViewCreated reads the
 * arguments, installs the WebViewClient and loads the url. onResume adds nothing beyond the
 * superclass.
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
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class PnPaymentFragment extends BaseWebFragment {

    private final String logTag = "PnSDK PnPaymentFragment "; //定义当前类的头部tag，便于log过滤

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = viewGroup.findViewById(R.id.pnWebview);
        //addJavascriptInterface是给sdk使用, 给js提供注册调用接口
        webView.addJavascriptInterface(new JsBridge(getActivity(), this, true), "PnSDKNative");
        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 此处需判空
        if (getArguments() == null) {
            // Without arguments no client is installed and no url is loaded.
            PnLog.error(logTag, "获取支付参数失败，return");
            return;
        }
        String url = getArguments().getString("url");
        String product = getArguments().getString("product");
        String srvId = getArguments().getString("srvid");
        String nonce = getArguments().getString("nonce");
        String extra = getArguments().getString("extra");

        PnLog.debug(logTag, "loadurl: " + url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.info(logTag, "onPageFinished：url: " + url);
                JSONObject jsonObject = new JSONObject();
                String jsonData = "";
                try {
                    // A null argument makes put remove the key, so that field is absent rather
                    // than sent as null.
                    jsonObject.put("product", product);
                    jsonObject.put("srvid", srvId);
                    jsonObject.put("nonce", nonce);
                    // extra goes in as a single string value, not merged key by key, so any JSON
                    // inside it reaches the page as an escaped string.
                    jsonObject.put("extra", extra);
                    jsonObject.put("paytype", "google");
                    jsonData = jsonObject.toString();
                } catch (JSONException e) {
                    // If a put throws, jsonData stays "" and the script becomes PnSDKEntry() with
                    // no argument.
                    e.printStackTrace();
                }
                String jsMethodName = "javascript:PnSDKEntry(" + jsonData + ")";
                // The full payload, including nonce, is logged at verbose level.
                PnLog.verbose(logTag, "payment>>jsMethodName: " + jsMethodName);
                JsCallThread javascriptCommand = new JsCallThread(view, jsMethodName);
                MainThreadRunner.runOnMainThread(javascriptCommand);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "payment, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);

            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

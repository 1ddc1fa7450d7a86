/*
 * Loads a login-request page in a WebView with a JsBridge exposed as PnSDKNative. After each page
 * load it calls the page's PnSDKEntry with a JSON object of the provider, openid and extra
 * arguments. onCreateView creates webView before onViewCreated installs the client and loads the
 * url. Without arguments, nothing is loaded.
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

public class PnRequestLoginFragment extends BaseWebFragment {

    private final String logTag = "PnSDK PnRequestLoginFragment "; //定义当前类的头部tag，便于log过滤

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = viewGroup.findViewById(R.id.pnWebview);
        //addJavascriptInterface是给sdk使用, 给js提供注册调用接口
        webView.addJavascriptInterface(new JsBridge(getActivity(), this), "PnSDKNative");
        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 此处需判空
        if (getArguments() == null) {
            // Returning here leaves the WebView blank, since neither a client nor a url has been
            // set.
            return;
        }
        String url = getArguments().getString("url");
        final String provider = getArguments().getString("provider");
        final String openId = getArguments().getString("openid");
        final String extra = getArguments().getString("extra");

        // openid and extra are logged in full at debug level.
        PnLog.debug(logTag, "loadurl: " + url + " provider: " + provider + " openId: " + openId + " extra: " + extra);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.info(logTag, "onPageFinished：url: " + url);
                JSONObject jsonObject = new JSONObject();
                String jsonData = "";
                try {
                    // JSONObject.put with a null value removes the key, so a missing argument is
                    // absent from the payload rather than sent as null.
                    jsonObject.put("provider", provider);
                    jsonObject.put("openid", openId);
                    // extra is passed through as a plain string, not parsed or merged into the
                    // payload.
                    jsonObject.put("extra", extra);
                    jsonData = jsonObject.toString();
                } catch (JSONException e) {
                    // If a put throws, jsonData stays "" and the page receives PnSDKEntry() with
                    // no argument.
                    e.printStackTrace();
                }
                String jsMethodName = "javascript:PnSDKEntry(" + jsonData + ")";
                PnLog.verbose(logTag, "requestLogin>>jsMethodName: " + jsMethodName);
                JsCallThread javascriptCommand = new JsCallThread(view, jsMethodName);
                MainThreadRunner.runOnMainThread(javascriptCommand);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "requestLogin, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);

            }
        });
        webView.loadUrl(url);
    }
}

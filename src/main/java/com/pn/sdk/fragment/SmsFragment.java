/*
 * Shows an SMS web page from the "url" argument, with a JsBridge exposed as "PnSDKNative". After
 * each finished page it calls PnSDKEntry with a JSON object that holds the "extra" argument, and
 * it updates the close button when each page starts. onBackPressed returns false on the main page,
 * and on the SMS page when extra is "bind"; everywhere else it returns true.
 */
package com.pn.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsFragment extends BaseWebFragment {
    private final String logTag = "PnSDK PnSmsFragment ";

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
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            String mExtra = getArguments().getString("extra");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    PnLog.info(logTag, "onPageFinished：url: " + url);

                    JSONObject jsonObject;
                    String params = "";
                    try {
                        jsonObject = new JSONObject();
                        // org.json drops a key whose value is null, so a missing extra gives {}.
                        // Extra "bind" gives PnSDKEntry({"extra":"bind"}).
                        jsonObject.put("extra", mExtra);
                        params = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If building the JSON fails, params stays empty and the call becomes
                    // PnSDKEntry().
                    String jsMethodName = "javascript:PnSDKEntry(" + params + ")";
                    PnLog.debug(logTag, ">>jsMethodName: " + jsMethodName);
                    MainThreadRunner.runOnMainThread(new JsCallThread(view, jsMethodName));
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    PnLog.debug(logTag, "appReview, onPageStarted:  " + url);
                    showCloseBtnLayout(url);
                    super.onPageStarted(view, url, favicon);
                }

            });
            PnLog.debug(logTag, "loadurl: " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackPressed() {
        // getUrl() is null before the first page loads.
        if (webView != null && webView.getUrl() != null) {
            String currentUrl = webView.getUrl();
            // contains matches anywhere in the URL, so a query string or path that holds
            // "main.html" also triggers this branch.
            if (currentUrl.contains("main.html")) {
                PnLog.debug(logTag, "url contains main.html , return false");
                return false;
            }
            // TextUtils.equals handles a null extra, so a missing extra never counts as "bind".
            if (currentUrl.contains("sms.html") && getArguments() != null
                    && TextUtils.equals(getArguments().getString("extra"), "bind")) {
                PnLog.debug(logTag, "bind, url contains sms.html, return false");
                return false;
            }

        }
        PnLog.debug(logTag, "return true");
        return true;
    }

}

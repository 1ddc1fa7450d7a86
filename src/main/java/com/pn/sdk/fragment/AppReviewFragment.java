/*
 * Hosts a review web page in a PnWebView with a JsBridge exposed to page scripts as PnSDKNative,
 * and once a page finishes loading calls its PnSDKEntry function with server id, nickname, version
 * and extra from the fragment arguments. Links that handleUrl does not consume, and every other
 * non-empty link, go to PnUtils.startUrl instead of loading here, so only the argument URL is
 * shown in the view. File inputs in the page go through onShowFileChooser, which stores the
 * WebView callback and starts a system chooser with request code 10000; onActivityResult routes
 * that code to deliverFileResult, which answers and clears the callback.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pn.sdk.R;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class AppReviewFragment extends BaseWebFragment {

    private final String logTag = "PnSDK PnAppReviewFragment ";

    /**
     * Pending file-chooser callback from the WebView; it is non-null only between
     * onShowFileChooser and deliverFileResult, which calls it and resets it to null.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public AppReviewFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = view.findViewById(R.id.pnWebview);
        JsBridge hbridge = new JsBridge(getActivity(), AppReviewFragment.this);
        // Page scripts reach the JsBridge methods through the global name PnSDKNative.
        webView.addJavascriptInterface(hbridge, "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing is loaded and the client set by BaseWebFragment.onViewCreated
        // stays in place.
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            String srvId = getArguments().getString("srvid");
            String nickname = getArguments().getString("nickname");
            String version = getArguments().getString("version");
            String extra = getArguments().getString("extra");

            // Replaces the client installed by BaseWebFragment.onViewCreated, so the base
            // onReceivedError handling does not apply to this fragment; URL interception is
            // repeated in this client.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    PnLog.info(logTag, "onPageFinished：url: " + url);

                    // If building the JSON fails, jsName stays empty and the page receives
                    // javascript:PnSDKEntry() with no argument.
                    String jsName = "";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("srvid", srvId);
                        jsonObject.put("nickname", nickname);
                        jsonObject.put("version", version);
                        jsonObject.put("extra", extra);
                        jsName = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The JSON text is embedded as a JavaScript object literal, e.g.
                    // javascript:PnSDKEntry({"srvid":"s1","nickname":"n"}).
                    String jsMethodName = "javascript:PnSDKEntry(" + jsName + ")";
                    PnLog.debug(logTag, ">>jsMethodName: " + jsMethodName);
                    // WebView methods must be called on the UI thread, so the script is run
                    // through MainThreadRunner.
                    MainThreadRunner.runOnMainThread(new JsCallThread(view, jsMethodName));
                }


                @Override
                public void onPageStarted(WebView view, String address, Bitmap favicon) {
                    PnLog.debug(logTag, "appReview, onPageStarted:  " + address);
                    // Each page start decides the close-button layout again from the new address.
                    showCloseBtnLayout(address);
                    super.onPageStarted(view, address, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = "";

                    if (request != null && request.getUrl() != null) {
                        url = request.getUrl().toString();
                    }

                    PnLog.debug(logTag, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));

                    // Non-http(s) schemes, intent: links included, are dispatched and consumed by
                    // the base class first.
                    if (handleUrl(view, url)) return true;
                    // 其他网站用浏览器打开，不在带有PnSDKNative和用户信息的页面中加载
                    if (!TextUtils.isEmpty(url)) {
                        PnUtils.startUrl(getActivity(), url, true);
                        return true;
                    }

                    // Reached only when the request or its URL is missing, leaving the decision to
                    // the WebView.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                public boolean onShowFileChooser(
                        WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                    // Returning true tells the WebView the callback will be answered later, from
                    // deliverFileResult.
                    filePathCallback = filePath;
                    AppReviewFragment.this.openFileChooser();
                    return true;
                }
            });
            PnLog.debug(logTag, "loadurl: " + url);
            webView.loadUrl(url);
        }
    }

    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "Image Chooser"),
                10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.info(logTag, "onActivityResult");
        // Other request codes are left to the superclass, and the callback is answered only when
        // one is pending.
        if (requestCode == 10000) {
            Uri result = null;
            if (null != data && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (filePathCallback != null) {
                deliverFileResult(requestCode, resultCode, data);
            }
        }
    }

    private void deliverFileResult(int requestCode, int resultCode, Intent data) {
        // results stays null for a cancelled or failed pick, which the WebView takes as no file
        // chosen.
        Uri[] results = null;
        if (requestCode == 10000 && filePathCallback != null) {
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // Multiple selections arrive as ClipData, one URI per item.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A data string, when present, overrides the ClipData list: three clip items
                    // plus a data string yield one URI.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so a later onShowFileChooser starts fresh and a second result is not
            // delivered to the old callback.
            filePathCallback = null;
        }
    }
}

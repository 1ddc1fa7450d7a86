/*
 * Hosts a web page in a WebView, exposes a JsBridge to it as PnSDKNative, and after each page load
 * calls the page's PnSDKEntry with the type argument and a JSON payload built from the other
 * fragment arguments. onCreateView must run first so webView and jsBridge exist before
 * onViewCreated installs the clients and loads the url. When the page asks for files,
 * onShowFileChooser stores the page's callback in filePathCallback and opens a system chooser with
 * request code 10000. onActivityResult then passes the result to deliverFileChooserResult, which
 * answers the callback once and clears it.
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

import com.pn.sdk.R;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.safedk.android.utils.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PnNavigateFragment extends BaseWebFragment {

    private final String logTag = "PnSDK PnNavigateFragment "; //定义当前类的头部tag，便于log过滤
    /**
     * Kept in a field, unlike the other web fragments, so onDestroy can drop the reference.
     */
    private JsBridge jsBridge; //js交互
    /**
     * Pending callback from the page's file input; it is set by onShowFileChooser and set back to
     * null once deliverFileChooserResult has answered it.
     */
    private ValueCallback<Uri[]> filePathCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = viewGroup.findViewById(R.id.pnWebview);
        jsBridge = new JsBridge(getActivity(), this, true);
        //addJavascriptInterface是给sdk使用, 给js提供注册调用接口
        webView.addJavascriptInterface(jsBridge, "PnSDKNative");
        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 此处需判空
        if (getArguments() == null) {
            PnLog.error(logTag, "获取支付参数失败，return");
            return;
        }
        String url = getArguments().getString("url");
        String type = getArguments().getString("type");
        String srvId = getArguments().getString("srvid");
        String nickname = getArguments().getString("nickname");
        String version = getArguments().getString("version");
        String extra = getArguments().getString("extra");

        // onPageFinished fires after each completed page load, so navigating inside the WebView
        // repeats the PnSDKEntry call with the same payload.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.info(logTag, "onPageFinished：url: " + url);
                JSONObject jsonObject = new JSONObject();
                String jsonData = "";
                try {
                    // JSONObject.put with a null value removes the key, so a missing argument is
                    // simply absent from the payload.
                    jsonObject.put("srvid", srvId);
                    jsonObject.put("nickname", nickname);
                    jsonObject.put("version", version);
                    // Each key of the extra JSON object is copied into the top-level payload as a
                    // string and overwrites srvid, nickname or version if the names match. An
                    // extra that is not valid JSON throws, and the page gets srvid, nickname and
                    // version alone.
                    if (!TextUtils.isEmpty(extra)) {
                        JSONObject extraJson = new JSONObject(extra);
                        Iterator<String> iterator = extraJson.keys();
                        String key;
                        String value;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            value = extraJson.getString(key);
                            jsonObject.put(key, value);
                            PnLog.debug(logTag, "extra key: " + key + " value: " + value);
                        }
                    }
                    jsonData = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonData = jsonObject.toString();
                }
                // type is placed inside single quotes and jsonData is inserted as a raw object
                // literal, so the call becomes PnSDKEntry('t',{...}).
                String jsMethodName = "javascript:PnSDKEntry('" + type + "'," + jsonData + ")";
                PnLog.debug(logTag, type + ">>jsMethodName: " + jsMethodName);
                JsCallThread javascriptCommand = new JsCallThread(view, jsMethodName);
                MainThreadRunner.runOnMainThread(javascriptCommand);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "navigate, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The url defaults to "" when the request or its Uri is null, so handleUrl never
                // receives null.
                String url = "";
                if (request != null && null != request.getUrl()) {
                    url = request.getUrl().toString();
                }
                PnLog.debug(logTag, "shouldOverrideUrlLoading url=" + (request == null ? "" : request.getUrl().toString()));
                // 返回true，不处理，由PnSdk统一处理
                if (handleUrl(view, url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only one pending callback is kept, and a new chooser request replaces it.
                // Returning true tells the WebView that this fragment will answer the callback.
                PnNavigateFragment.this.filePathCallback = filePathCallback;
                PnNavigateFragment.this.openFileChooser();
                return true;
            }
        });
        webView.loadUrl(url);
    }


    /**
     * Accepts any MIME type but only openable content. The 10000 request code must match the
     * checks in onActivityResult and deliverFileChooserResult, or the page's callback is never
     * answered.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        safedkStartActivityForResult(this, Intent.createChooser(i, "Image Chooser"), 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.info(logTag, "onActivityResult");
        if (requestCode == 10000) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                data.getData();
            }
            // The result is forwarded only while the page is still waiting; if no callback is
            // pending, the result is dropped.
            if (filePathCallback != null) {
                deliverFileChooserResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 回传结果给web
     */
    private void deliverFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10000 || filePathCallback == null) {
            return;
        }
        // results stays null on a cancelled or failed result or a null intent.
        // onReceiveValue(null) still answers the page, which tells it no file was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (null == data) {
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multiple selection arrives as ClipData; for example, three picked items give a
                // three-element Uri array in pick order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any ClipData array, so when both are set the
                // page receives exactly one Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared so that a later result with code 10000 cannot answer the same callback twice.
        filePathCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jsBridge = null;
    }

    // SafeDK 包装的 startActivityForResult，intent 为空时不启动
    public static void safedkStartActivityForResult(PnNavigateFragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/pn/sdk/d/d;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}

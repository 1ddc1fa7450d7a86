/*
 * Hosts a service web page in a PnWebView and exposes a JsBridge to it as "PnSDKNative".
 * onCreateView builds the view and the bridge. onViewCreated reads "url", "type", "name" and
 * "extra" from the arguments, installs the page clients and then loads the URL. After each
 * finished page it calls PnSDKEntry(type, params), where params is the name merged with the keys
 * of the extra JSON. Page file-chooser requests open an image chooser, and onActivityResult hands
 * the picked URIs back to the stored WebView callback, which is cleared after one use.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pn.sdk.R;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.pn.sdk.wrappWebview.PnWebView;
import com.safedk.android.utils.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseWebFragment {
    private final String logTag = "PnSDK PnServiceFragment ";

    /**
     * Kept in a field so onDestroy can drop the bridge reference.
     */
    private JsBridge jsInterface;
    private ValueCallback<Uri> singleFileCallback;
    /**
     * Holds the pending callback from onShowFileChooser until the chooser result arrives; null
     * means no chooser is waiting.
     */
    private ValueCallback<Uri[]> multiFileCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = (PnWebView) view.findViewById(R.id.pnWebview);
        jsInterface = new JsBridge(getActivity(), this, true);
        // The page script reaches the bridge under this global name, so the interface has to be
        // added before loadUrl runs.
        webView.addJavascriptInterface(jsInterface, "PnSDKNative");
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments no clients are installed and nothing is loaded, so the view stays
        // blank.
        if (getArguments() == null) {
            PnLog.error(logTag, "获取支付参数失败，return");
            return;
        }
        String realurl = getArguments().getString("url");
        String serviceType = getArguments().getString("type");
        String storeName = getArguments().getString("name");
        String extra = getArguments().getString("extra");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every page that finishes loading, including later navigations, so
                // PnSDKEntry is called again on each one.
                super.onPageFinished(view, url);

                PnLog.info(logTag, "onPageFinished：url: " + url);

                JSONObject jsonObject = new JSONObject();
                String params = "";

                // If extra is not valid JSON, the exception skips its keys and the page gets the
                // name alone.
                try {
                    // The name goes in first, so an extra key also called "name" overwrites it.
                    // getString also turns every value into text: extra {"name":"B","n":1} with
                    // name "A" gives {"name":"B","n":"1"}.
                    jsonObject.put("name", storeName);
                    if (!TextUtils.isEmpty(extra)) {
                        JSONObject extraJsonObject = new JSONObject(extra);
                        Iterator<String> entries = extraJsonObject.keys();
                        while (entries.hasNext()) {
                            String key = entries.next();
                            String value = extraJsonObject.getString(key);
                            jsonObject.put(key, value);
                            PnLog.debug(logTag, "extra key: " + key + " value: " + value);
                        }
                    }
                    params = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    params = jsonObject.toString();
                }
                // quote adds the quotes and escapes the type, and a null type becomes the text
                // "null". Example: type "pay" with params {"name":"S"} gives
                // javascript:PnSDKEntry("pay",{"name":"S"}).
                String jsMethodName = "javascript:PnSDKEntry(" + JSONObject.quote(String.valueOf(serviceType)) + "," + params + ")";
                PnLog.debug(logTag, serviceType + ">>jsMethodName: " + jsMethodName);
                // The call is posted through MainThreadRunner because WebView methods have to run
                // on the UI thread.
                MainThreadRunner.runOnMainThread(new JsCallThread(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "serviceFragment, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            //Android 5.0以上
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored for onActivityResult. Returning true tells the WebView
                // that the fragment will deliver the result later.
                multiFileCallback = filePathCallback;
                startFileChooser();

                return true;
            }

        });

        webView.loadUrl(realurl);

    }

    private void startFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "Image Chooser");
        // Request code 10000 must match the value checked in onActivityResult and in
        // handleFileChooserResult.
        final int PICK_SOMETHING_REQUEST_CODE = 10000;
        ServiceFragment.startActivityForResultSafely(this, chooser, PICK_SOMETHING_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.info(logTag, "onActivityResult");
        // 回调给JS
        final int PICK_SOMETHING_REQUEST_CODE = 10000;
        // Results for other request codes are ignored.
        if (requestCode == PICK_SOMETHING_REQUEST_CODE) {
            if (singleFileCallback == null && multiFileCallback == null)
                return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK)
                result = data.getData();

            // A pending multi-file callback takes precedence. The single URI computed above is
            // used only by the single-file path.
            if (multiFileCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(result);
                singleFileCallback = null;
            }
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        final int PICK_SOMETHING_REQUEST_CODE = 10000;
        if (requestCode != PICK_SOMETHING_REQUEST_CODE || multiFileCallback == null) {
            return;
        }

        // If the pick is cancelled, results stays null, and passing null tells the WebView the
        // chooser was dismissed.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When both a data string and clip data exist, the data string wins and the clip items
            // are discarded. For example, three clip items plus a data URI yield one URI.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        multiFileCallback.onReceiveValue(results);
        // Clearing the field lets the next onShowFileChooser store a fresh callback.
        multiFileCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jsInterface = null;
    }

    /**
     * Starts the chooser from the fragment so the result is delivered to this fragment's
     * onActivityResult. A null intent launches nothing.
     */
    public static void startActivityForResultSafely(ServiceFragment fragment, Intent chooser, final int PICK_SOMETHING_REQUEST_CODE) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/pn/sdk/d/h;->startActivityForResult(Landroid/content/Intent;I)V");
        if (chooser == null) {
            return;
        }
        fragment.startActivityForResult(chooser, PICK_SOMETHING_REQUEST_CODE);
    }
}

/*
 * Shows the login page from the url argument in a transparent PnWebView with the PnSDKNative
 * JsBridge, hides the close-button layout by default and lets each page start decide it again
 * through showCloseBtnLayout. When the atauth provider is present, AliLoginHelper is set up with
 * PnSdkApi.getAliAuthSdkInfo() before the view is returned. If Facebook is not configured, it
 * checks phone-state and storage permissions on Android M and above and requests both through
 * PnSdk.requestPermissions when either is missing. Back presses are never consumed here.
 */
package com.pn.sdk.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pn.sdk.PnSdk;
import com.pn.sdk.R;
import com.pn.sdk.ali.AliLoginHelper;
import com.pn.sdk.analytics.FacebookHelper;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.permissions.PermissionListener;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.wrappWebview.JsBridge;

/**
 * 登录Fragment，用于承载登录的webview的布局
 **/
public class LoginFragment extends BaseWebFragment {

    private final String logTag = "PnSDK PnLoginFragment ";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PnLog.debug(logTag, "onCreateView()");
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        webView = view.findViewById(R.id.pnWebview);
        JsBridge hbridge = new JsBridge(getActivity(), this);
        webView.addJavascriptInterface(hbridge, "PnSDKNative");
        // 0 is a fully transparent ARGB colour, so the host activity shows behind the page.
        webView.setBackgroundColor(0); // 设置背景色为透明
        if (PnUtils.containsProvider("atauth")) {
            AliLoginHelper.getInstance(getContext(), null, PnSdkApi.getAliAuthSdkInfo());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated; the hidden state is applied by a task posted to the UI
        // thread, and onPageStarted may show the layout again for non-file URLs.
        setCloseHidden(true);//默认login页面关闭按钮隐藏
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            PnLog.debug(logTag, "loadurl: " + url);

            // This client replaces the base one, so login navigation does not pass through
            // handleUrl and load errors do not reset closeHidden.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String address, Bitmap favicon) {
                    PnLog.debug(logTag, "login, onPageStarted:  " + address);
                    showCloseBtnLayout(address);
                    super.onPageStarted(view, address, favicon);
                }
            });

            webView.loadUrl(url);
        } else {
            PnLog.error(logTag, "onViewCreated getArguments is null!");
        }

        if (!FacebookHelper.isFacebookConfigured()) {
            PnLog.debug(logTag, "facebookAppId is empty,判断是否缺少必要权限");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int Permission_Phone = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    int Permission_Store = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Either missing permission triggers a request for both; the listener only
                    // logs the outcome.
                    if (Permission_Phone != PackageManager.PERMISSION_GRANTED || Permission_Store != PackageManager.PERMISSION_GRANTED) {
                        PnLog.debug(logTag, "缺少必要权限，去请求权限");
                        PnSdk.requestPermissions(getActivity(), new PermissionListener() {
                            @Override
                            public void onGranted() {
                                PnLog.debug(logTag, "授权成功～");
                            }

                            @Override
                            public void onDenied() {
                                PnLog.debug(logTag, "授权失败～");
                            }
                        }, true, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            } catch (Exception ex) {
                // Failures while checking or requesting permissions are printed and do not stop
                // the login page.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Always false, so this fragment never handles a back press, unlike the base class, which may
     * hand it to BackHandlerHelper.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}

/*
 * Shows a permission explanation page in a WebView. After the page loads, it passes the page's
 * PnSDKEntry the requested permission names, their texts and keys, and the isNecessary flag. The
 * argument list is filtered first so that WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are not
 * both sent. In onResume, when isBackEnabled() is true, the grant result is sent as a
 * "requestPermissions" broadcast with responseCode 0 or -1. When getUrl() is non-empty, onResume
 * clears it and then either closes the page or restarts the request with PnSdkApi's waiting
 * permissions. Closing goes through closePageDelayed, which removes this fragment after 500 ms and
 * finishes the activity once no fragments remain.
 */
package com.pn.sdk.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pn.sdk.R;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.permissions.baselibrary.util.PermissionUtils;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PnPermissionFragment extends BaseWebFragment {

    private final String logTag = "PnSDK PnPermissionFragment "; //定义当前类的头部tag，便于log过滤
    /**
     * Read from the arguments in onViewCreated. It decides what onBackPressed returns and is
     * passed on when the request restarts for waiting permissions.
     */
    boolean isNecessary;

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
            // Returning here leaves isNecessary false and no page loaded.
            return;
        }
        String url = getArguments().getString("url");

        PnLog.debug(logTag, "loadurl: " + url);
        // permissionsName must be non-null, since filterPermissions reads its length without a
        // check.
        final String[] permissionsName = getArguments().getStringArray("permissionsName");
        isNecessary = getArguments().getBoolean("isNecessary");
        // Filtering runs once, before the load; the client keeps the filtered array for every
        // onPageFinished call.
        final String[] filtered = filterPermissions(permissionsName);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.debug(logTag, "storereview, onPageStarted:  " + url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.info(logTag, "onPageFinished：url: " + url);
                JSONObject jsonObject = new JSONObject();
                String jsonData = "";
                try {
                    // Names, texts and keys are all comma-joined strings derived from the same
                    // filtered array.
                    jsonObject.put("permissionsName", joinPermissionNames(filtered));
                    jsonObject.put("permissionsText", buildPermissionsText(filtered));
                    jsonObject.put("permissionsKey", buildPermissionsKey(filtered));
                    jsonObject.put("isNecessary", isNecessary);
                    jsonData = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If JSON building fails, jsonData stays "" and the page gets PnSDKEntry().
                String jsMethodName = "javascript:PnSDKEntry(" + jsonData + ")";
                PnLog.verbose(logTag, "permission>>jsMethodName: " + jsMethodName);
                JsCallThread javascriptCommand = new JsCallThread(view, jsMethodName);
                MainThreadRunner.runOnMainThread(javascriptCommand);
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public void onResume() {
        super.onResume();
        PnLog.debug(logTag, "授权页面onResume");
        if (isBackEnabled()) {
            // responseCode 0 means PnSdkApi reports all permissions granted; otherwise the
            // broadcast carries -1.
            if (PnSdkApi.getInstance().allPermissionsGranted()) {
                PnLog.debug(logTag, "设置页面返回，授权成功，发送广播");
                Intent intent = new Intent("requestPermissions");
                intent.putExtra("responseCode", 0);
                PnApplication.application.sendBroadcast(intent);
            } else {
                PnLog.debug(logTag, "设置页面返回，授权失败，发送广播");
                Intent intent = new Intent("requestPermissions");
                intent.putExtra("responseCode", -1);
                PnApplication.application.sendBroadcast(intent);
            }
            closePageDelayed();
        }
        // getUrl() must be non-null here. A non-empty value is consumed once: it is reset to ""
        // before the decision, so later onResume calls skip this block until it is set again.
        if (!getUrl().isEmpty()) {
            String[] waitingPermissions = PnSdkApi.getInstance().getWaitingPermissions();
            setUrl("");
            // A null list means nothing is left, so the page closes. Otherwise the permission
            // activity starts again with the remaining permissions, the same isNecessary flag and
            // the string "sdk".
            if (waitingPermissions == null) {
                PnLog.debug(logTag, "授权完成，关闭页面");
                closePageDelayed();
            } else {
                PnLog.debug(logTag, "继续请求未完成的授权");
                PnSdkApi.getInstance().startPermissionActivity(getActivity(), isNecessary, "sdk", waitingPermissions);
            }
        }
    }

    private void closePageDelayed() {
        PnLog.debug(logTag, "授权页面onResume，关闭");
        // 授权完成后或者回到授权页面后，延时再关闭页面
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removal comes before the count, so if this was the only fragment, getFragmentNum
                // returns 0 and the activity finishes.
                callback.removeFragment(PnPermissionFragment.this);
                // 判断当前fragment数量是否为0，为0则关闭
                if (callback.getFragmentNum() == 0) {
                    PnLog.verbose(logTag, "getFragmentNum==0, close 关闭页面");
                    callback.finishActivity();
                }
            }
        }, 500);// 0.5s
    }

    @Override
    public boolean onBackPressed() {
        // When isNecessary is false, it broadcasts responseCode -1 unless all permissions are
        // granted, then returns false. When isNecessary is true, it returns true and sends
        // nothing.
        PnLog.debug(logTag, "onBackPressed() return " + isNecessary);
        if (!isNecessary) {
            if (!PnSdkApi.getInstance().allPermissionsGranted()) {
                Intent intent = new Intent("requestPermissions");
                intent.putExtra("responseCode", -1);
                PnApplication.application.sendBroadcast(intent);
            }
            return false;
        } else return true;
    }

    /**
     * 过滤权限，有写入就不要有读取，处理读取写入只需有一个的问题
     */
    private String[] filterPermissions(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            PnLog.debug(logTag, "before权限名称" + i + "：" + permissions[i]);
        }
        List<String> list = new ArrayList<>();
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                list.add(permissions[i]);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE) && list.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                list.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        permissions = list.toArray(new String[list.size()]);
        for (int i = 0; i < permissions.length; i++) {
            PnLog.debug(logTag, "after权限名称" + i + "：" + permissions[i]);
        }
        return permissions;
    }

    private String buildPermissionsText(String[] permissions) {
        // Display texts come from PermissionUtils.getPermissionTexts and are comma-joined by
        // joinStrings.
        String str = joinStrings(PermissionUtils.getPermissionTexts(permissions));
        PnLog.debug(logTag, "permissionsText: " + str);
        return str;
    }

    private String buildPermissionsKey(String[] permissions) {
        // The keys call takes a two-dimensional array, so the filtered list is wrapped as its
        // single row.
        String str = joinStrings(PermissionUtils.getPermissionKeys(new String[][]{permissions}));
        PnLog.debug(logTag, "permissionsKey: " + str);
        return str;
    }

    /**
     * join by comma.
     */
    private String joinPermissionNames(String[] permissions) {
        if (permissions == null) {
            return "null";
        }

        int iMax = permissions.length - 1;
        if (iMax == -1) {
            return "";
        }

        StringBuilder b = new StringBuilder();
        // The loop has no condition and exits by returning after the last element, which is why
        // the empty case must return earlier.
        for (int i = 0; ; i++) {
            b.append(permissions[i]);
            if (i == iMax) {
                return b.toString();
            }
            b.append(",");
        }
    }

    /**
     * join by comma.
     */
    private String joinStrings(List<String> permissions) {
        if (permissions == null) {
            return "null";
        }

        int iMax = permissions.size() - 1;
        if (iMax == -1) {
            return "";
        }

        StringBuilder b = new StringBuilder();
        for (int i = 0; ; i++) {
            b.append(permissions.get(i));
            if (i == iMax) {
                return b.toString();
            }
            b.append(",");
        }
    }

}

package com.pn.sdk.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.backhandler.BackHandlerHelper;
import com.pn.sdk.backhandler.BackPressHandler;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.Arrays;
import java.util.List;

/**
 * 封装基本的Webview页面的公用方法，例如关闭按钮的显示等
 **/
public abstract class BaseWebFragment extends Fragment implements BackPressHandler {

    /**
     * Assigned by subclasses in onCreateView; onDestroy destroys it and sets it to null, so it
     * must not be used afterwards.
     */
    protected PnWebView webView;
    protected SingleFragmentManager callback;
    /**
     * When true, onDestroy calls PnApplication.checkRestartAntiAddiction.
     */
    public boolean addictionOpened;//本次页面是否进行过防沉迷开启
    /**
     * Set by setCloseHidden and reset to false by the default client's onReceivedError; here it is
     * only reported through isCloseHidden.
     */
    private boolean closeHidden = false;
    /*
     * 是否允许back_key
     * */
    private boolean backEnabled = false;

    /**
     * Only stored and returned through setUrl and getUrl; navigation does not update it.
     */
    private String currentUrl = "";
    /**
     * Updated at the start of setCloseLayoutVisible even when the view lookup then fails, so it
     * follows the requested state rather than the actual view.
     */
    private boolean closeLayoutVisible = false;//关闭按钮布局是否显示

    public void setCallback(SingleFragmentManager single) {
        callback = single;
    }

    public SingleFragmentManager getCallback() {
        return callback;
    }

    public PnWebView getWebView() {
        return webView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnLog.debug("PnSDK BaseFragment", "onCreateView()");

        // webView must already be assigned by the subclass's onCreateView, which runs before
        // onViewCreated.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                PnLog.debug("PnSDK BaseFragment", "页面加载发生错误1");
                // A load error clears the hidden flag so isCloseHidden reports false afterwards;
                // the layout itself is not changed here.
                closeHidden = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }

                PnLog.debug("PnSDK BaseFragment", "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString(): ""));

                // Returning true stops the WebView from loading the URL; false lets http and https
                // pages load normally.
                if (handleUrl(view, url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Only these schemes may load inside the WebView; handleUrl sends every other scheme out.
     */
    private List<String> allowedSchemes = Arrays.asList("http", "https");

    protected boolean handleUrl(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = null;

            uri = Uri.parse(url);

            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // With BROWSABLE added and component and selector cleared, only
                            // activities that accept browsable intents for the link's action and
                            // data can match, not a class named in the link.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            PackageManager packageManager = getActivity().getPackageManager();
                            // MATCH_DEFAULT_ONLY limits matches to activities handling
                            // CATEGORY_DEFAULT, which startActivity needs for implicit intents.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                PnLog.debug("PnSDK BaseFragment", "ResolveInfo not null!");
                                getActivity().startActivity(intent);
                                return true;
                            } else {
                                //无法解析时，尝试按host作为包名启动应用
                                String packName = uri.getHost();
                                if (!TextUtils.isEmpty(packName)) {
                                    PnLog.debug("PnSDK BaseFragment", "packName: " + packName);

                                    // Returns null when the package is not installed or not
                                    // visible to this app through its queries declaration.
                                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packName);
                                    if (launchIntent != null) {
                                        getActivity().startActivity(launchIntent);
                                        return true;
                                    } else {
                                        PnLog.debug("PnSDK BaseFragment", packName + "not install or not config queries!");
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse or start failures are logged and the URL then goes on to the
                        // scheme check below.
                        PnLog.error("PnSDK BaseFragment", "parse intent has exception!");
                        e.printStackTrace();
                    }
                }

                if (!allowedSchemes.contains(uri.getScheme())) {
                    PnUtils.startUrl(getActivity(), url, true);
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 获取当前响应页面是否关闭按钮隐藏
     */
    public boolean isCloseHidden() {
        return closeHidden;
    }

    /*
     * 设置是否使用响应页面关闭按钮的隐藏
     * 实际也是封装的布局View
     * @param true  不显示关闭按钮页面， false 显示关闭按钮页面
     */
    public void setCloseHidden(final boolean hidden) {
        // The flag is stored at once, while the view change is posted to the UI thread so callers
        // on other threads can use this method.
        closeHidden = hidden;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setCloseLayoutVisible(!hidden);//封装函数，与closeHidden属性关联

                }
            });

        } else {
            PnLog.error("PnSDK BaseFragment", "setHiddenClose(), getActivity is null!");
        }
    }

    /*
     * 设置是back_key事件
     * */
    public void setBackEnabled(boolean backEnabled) {
        // Only stored here and reported by isBackEnabled.
        this.backEnabled = backEnabled;
    }

    /*
     * 是否允许back_key
     * */
    public boolean isBackEnabled() {
        return backEnabled;
    }

    @Override
    public void onDestroy() {
        PnLog.verbose("PnSDK BaseFragment", "onDestroy onClearWebview , clear webview!");
        super.onDestroy();

        if (addictionOpened) {//说明本次页面进入时进行过防沉迷开启
            PnLog.debug("PnSDK BaseFragment", "AntiAddiction , openedAddiction is true!");
            PnApplication.checkRestartAntiAddiction();
        }
        // Teardown order: stop loading, detach the client so no callbacks reach this fragment,
        // drop history and cache, blank the page, then destroy and null the field.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }

    public void showCloseBtnLayout(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PnLog.debug("PnSDK BaseFragment", "showCloseBtnLayout , url: " + url);

        Window window = getActivity().getWindow();
        if (window == null) {
            PnLog.error("PnSDK BaseFragment", "showCloseBtnLayout() , window is null , return!");
            return;
        }
        View parentView = window.getDecorView();
        if (parentView == null) {
            PnLog.error("PnSDK BaseFragment", "showCloseBtnLayout() , parentView is null , return!");
            return;
        }

        if (!TextUtils.isEmpty(url) && url.contains("file://")) {
            //加载本地页面,不显示关闭按钮
            PnLog.debug("PnSDK BaseFragment", "加载本地页面，不显示关闭按钮: " + url);
            setCloseLayoutVisible(false);
        } else {
            //加载url
            PnLog.debug("PnSDK BaseFragment", "加载url  默认显示软按钮");
            setCloseLayoutVisible(true);

            // Looks up closeBtn, a different id from the btnLayout view that setCloseLayoutVisible
            // toggles; both are searched in the activity window.
            View btnLayout = parentView.findViewById(R.id.closeBtn);
            if (btnLayout == null) {
                PnLog.error("PnSDK BaseFragment", "showCloseBtnLayout() , closeView is null , return!");
                return;
            }

            if (url.contains("disable_close_btn")) {
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
                // whole layout.
                btnLayout.setVisibility(View.INVISIBLE);
            } else {
                btnLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 显示或隐藏关闭按钮布局
     *
     * @param visible
     */
    public void setCloseLayoutVisible(boolean visible) {
        // The layout is found through the activity's decor view, so it belongs to the host window
        // rather than this fragment's view.
        closeLayoutVisible = visible;

        PnLog.verbose("PnSDK BaseFragment", "setShowCloseLayout(" + visible + ") ");
        if (getActivity() == null) {
            PnLog.error("PnSDK BaseFragment", "setShowCloseLayout() , getActivity() is null,return!");
            return;
        }
        Window window = getActivity().getWindow();
        if (window == null) {
            PnLog.error("PnSDK BaseFragment", "setShowCloseLayout() , window is null,return!");
            return;
        }

        View parentView = window.getDecorView();
        if (parentView == null) {
            PnLog.error("PnSDK BaseFragment", "setShowCloseLayout() , decorView is null,return!");
            return;
        }

        View closeView = parentView.findViewById(R.id.btnLayout);

        if (closeView == null) {
            PnLog.error("PnSDK BaseFragment", "setShowCloseLayout() , closeView is null,return!");
            return;
        }

        if (!visible) {
            closeView.setVisibility(View.GONE);
            PnLog.verbose("PnSDK BaseFragment", "setShowCloseLayout()  closeView GONE");
        } else {
            closeView.setVisibility(View.VISIBLE);
            PnLog.debug("PnSDK BaseFragment", "setShowCloseLayout()  closeView VISIBLE");
        }
    }

    /**
     * Returning false leaves the back press unhandled by this fragment; when the close layout is
     * hidden, BackHandlerHelper decides for this fragment.
     */
    @Override
    public boolean onBackPressed() {
        //关闭按钮布局显示时不处理back事件
        if (closeLayoutVisible) return false;
        else return BackHandlerHelper.handleBackPress(this);
    }

    public String getUrl() {
        return currentUrl;
    }

    public void setUrl(String url) {
        this.currentUrl = url;
    }
}

/*
 * Hosts the SDK's web-based pages in a single activity. It picks which fragment to show from the
 * launching intent's "type" extra, or handles a pnsdk deep link and then finishes. Each open*
 * method puts a bundled asset page URL and selected intent extras into a Bundle. It hands that
 * Bundle to a new SingleFragmentManager bound to the frame container. SMS login and permission
 * pages are opened from onResume, so they also appear after onNewIntent replaces the intent. Back
 * presses go to BackHandlerHelper first, then to the top web fragment's history, and end in a quit
 * dialog or finish.
 */
package com.pn.sdk.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.PnSdk;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.analytics.DataHelper;
import com.pn.sdk.analytics.FacebookHelper;
import com.pn.sdk.analytics.GoogleHelper;
import com.pn.sdk.analytics.TencentHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.backhandler.BackHandlerHelper;
import com.pn.sdk.fragment.AppReviewFragment;
import com.pn.sdk.fragment.BaseWebFragment;
import com.pn.sdk.fragment.LoginFragment;
import com.pn.sdk.fragment.PnNavigateFragment;
import com.pn.sdk.fragment.PnPaymentFragment;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.fragment.PnRequestLoginFragment;
import com.pn.sdk.fragment.ServiceFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.fragment.SmsFragment;
import com.pn.sdk.fragment.StorereviewFragment;
import com.pn.sdk.fragment.WaitFragment;
import com.pn.sdk.fragment.WebviewFragment;
import com.pn.sdk.util.AppIdHelper;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;

public class PnMainActivity extends BaseActivity {

    /**
     * These views are looked up in onCreate from pn_activity_main. container is also the view
     * handed to every SingleFragmentManager this activity creates.
     */
    FrameLayout container;
    RelativeLayout buttonLayout;
    Button backButton;
    Button closeButton;

    private final String logTag = "PnSDK PnMainActivity";
    /**
     * Holds the currently registered receiver, so registerBroadcast can unregister it before
     * replacing it and onDestroy can unregister the last one.
     */
    private BroadcastReceiver receiver;
    /**
     * Holds permissions this activity instance saw denied while a rationale could still be shown.
     * It is read together with the stored denial record to decide when a later denial counts as
     * final.
     */
    private List<String> deniedPermissions = new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below; otherwise they return null
        // and the button listeners are skipped.
        setContentView(R.layout.pn_activity_main);

        container = (FrameLayout) findViewById(R.id.frameLayout);
        buttonLayout = (RelativeLayout) findViewById(R.id.btnLayout);
        backButton = (Button) findViewById(R.id.backBtn);
        closeButton = (Button) findViewById(R.id.closeBtn);


        //返回按钮事件
        if (null != backButton) {
            // Sends the on-screen back button through onBackPressed, so it follows the same
            // BackHandlerHelper, web history and quit dialog chain as the hardware key.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PnLog.debug(logTag, "点击返回按钮");
                    onBackPressed();
                }
            });
        }

        //关闭按钮事件
        if (null != closeButton) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the fragment currently in the container through that fragment's own
                    // SingleFragmentManager, and finishes the activity once that manager holds no
                    // fragments.
                    MainThreadRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up whatever fragment is placed in the frameLayout container
                            // right now, not the top of the back stack.
                            Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                            if (curFragment == null) {
                                PnLog.error(logTag, "curFragment is null , return!");
                                return;
                            }
                            // Only BaseWebFragment offers getCallback, so any other fragment in
                            // the container is left open.
                            if (!(curFragment instanceof BaseWebFragment)) {
                                PnLog.error(logTag, "curFragment is not BaseFragment , return!");
                                return;
                            }
                            final BaseWebFragment currentFragment = (BaseWebFragment) curFragment;
                            PnLog.verbose(logTag, "closeBtn , close start...");
                            // When the callback is null, nothing is removed and the activity stays
                            // open.
                            final SingleFragmentManager callback = currentFragment.getCallback();
                            if (callback != null) {
                                PnLog.debug(logTag, "closeBtn , 关闭 Fragment: " + currentFragment + "before, fragments num:" + callback.getFragmentNum());
                                callback.removeFragment(currentFragment);
                                PnLog.debug(logTag, "closeBtn , after, fragments num:" + callback.getFragmentNum());
                                // Example: with one fragment left, removing it drops the count
                                // from 1 to 0 and the activity finishes; with two, the count
                                // becomes 1 and the remaining page stays.
                                if (callback.getFragmentNum() == 0) {
                                    PnLog.verbose(logTag, "closeBtn , close 关闭页面");
                                    callback.finishActivity();
                                }
                            }
                            PnLog.debug(logTag, "closeBtn , close end.");
                            return;
                        }
                    });
                }
            });
        }


        // The first matching type opens its page and returns, so at most one page is opened per
        // onCreate and the default main page is skipped.
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // 充值页面
            if (TextUtils.equals(type, "payment")) {
                openPaymentFragment();
                return;
            }

            //bugReport 事实上也是navigate页面
            if (TextUtils.equals(type, "userCenter") || TextUtils.equals(type, "bugReport")) {
                openNavigateFragment();
                return;
            }

            // 客服页面
            if (TextUtils.equals(type, "openService")) {
                openServiceFragment();
                return;
            }
            //商店评分页面
            if (TextUtils.equals(type, "storereview")) {
                openStoreReviewFragment();
                return;
            }

            //应用内评分
            if (TextUtils.equals(type, "appreview")) {
                openAppReviewFragment();
                return;
            }

            //平台登录页面
            if (TextUtils.equals(type, "requestLogin")) {
                openLoginFragment();
                return;
            }

            // Returning here skips the default main page; onResume opens the SMS login page
            // instead.
            if (TextUtils.equals(type, "requestSmsLogin")) {
                // 交给onResume()中处理
                return;
            }

            //权限授权页面
            if (TextUtils.equals(type, "permisssion")) {
                // 交给onResume()中处理
                return;
            }

            // Shows whatever address the "openUrl" extra carries in a WebviewFragment.
            if (TextUtils.equals(type, "openUrl")) {
                openUrlFragment();
                return;
            }

            // No known type matched, so the intent is checked for a deep link whose scheme
            // contains pnsdk; any other intent reaches the default main page.
            PnLog.debug(logTag, "--dataString--: " + intent.getDataString());
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                PnLog.debug(logTag, "--scheme--: " + scheme);
                PnLog.debug(logTag, "--host--: " + host);

                // A link without action-like text only brings up the app's launch activity, and
                // any other pnsdk link goes to parseAction. Either way this activity finishes
                // without showing a page.
                if (scheme != null && scheme.contains("pnsdk")) {
                    PnLog.debug(logTag, "start launchIntent by deeplink!");
                    boolean shouldOnlyOpenApp = shouldOnlyOpenApp(data.toString());
                    if (shouldOnlyOpenApp) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // activity; the activity still finishes in that case.
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        }
                        finish();
                        return;
                    } else {
                        parseAction(data.toString());
                        finish();
                        return;
                    }
                }
            }
        }
        // 默认首页
        openMainFragment();
    }

    /**
     * 通过deeplink启动app，且没有action\productIdentifier\authorizeIntent之类属性时返回true
     */
    private boolean shouldOnlyOpenApp(String openUri) {
        PnLog.verbose(logTag, "**--onlyOpenApp()--**");
        if (TextUtils.isEmpty(openUri)) {
            PnLog.debug(logTag, "onlyOpenApp,uriStr is empty,return true");
            return true;
        }
        if (openUri.contains("action") || openUri.contains("productIdentifier") || openUri.contains("authorizeIntent")) {
            PnLog.debug(logTag, "onlyOpenApp,uriStr contains action or productIdentifier or authorizeIntent,return false");
            return false;
        }
        PnLog.debug(logTag, "onlyOpenApp is true!");
        return true;
    }

    /**
     * Handles a deep link by its action query parameter. purchaseIntent is rebroadcast as a
     * payment request, and authorizeIntent opens the given url with the stored jwt appended. Any
     * other action value does nothing.
     */
    private void parseAction(String openUri) {
        PnLog.verbose(logTag, "**--parseAction()--**");
        if (TextUtils.isEmpty(openUri)) {
            PnLog.debug(logTag, "parseAction,uriStr is empty,return");
            return;
        }
        // Uses the same test as shouldOnlyOpenApp, so URIs that method sends to the launch intent
        // return here without effect.
        if (!openUri.contains("action") && !openUri.contains("productIdentifier") && !openUri.contains("authorizeIntent") ) {
            PnLog.debug(logTag, "parseAction,uriStr not contains action or productIdentifier or authorizeIntent,return");
            return;
        }

        Uri uri = Uri.parse(openUri);
        String action = uri.getQueryParameter("action");
        PnLog.debug(logTag, "parseAction: action= " + action);

        if (TextUtils.equals(action, "purchaseIntent")) {
            String productIdentifier = uri.getQueryParameter("productIdentifier");
            PnLog.verbose(logTag, "sendBroadcast ACTION_REQUEST_PAYMENT. productid: " + productIdentifier);
            //以广播的方式发送
            Intent intent = new Intent("PnSDKRequestPaymentNotification");
            intent.putExtra("productid", productIdentifier);
            // The broadcast is sent through the application object, so it does not depend on this
            // activity, which finishes right after.
            PnApplication.application.sendBroadcast(intent);

        } else if (TextUtils.equals(action, "authorizeIntent")) {
            String authURL = uri.getQueryParameter("url");
            PnLog.debug(logTag, "authorizeIntent,url: " + authURL);

            if (PnSdkApi.isSigned()) {
                //已经登录了
                // jwt只交给本SDK服务器(config.json的server)的地址
                String serverHost = Uri.parse(ConfigUtil.getConfig("server")).getHost();
                // The jwt is attached only when the url's host equals the host of the configured
                // "server" entry. A missing url or a server address without a host also stops
                // here.
                if (authURL == null || serverHost == null || !serverHost.equals(Uri.parse(authURL).getHost())) {
                    PnLog.warn(logTag, "authorizeIntent,url is not the sdk server, return");
                    return;
                }
                String jwt = (String) SpUtil.get("jwt", "");
                // The "&" is appended without checking, so the url is expected to carry a query
                // string already. If no jwt is stored, the appended value is empty.
                StringBuffer sb = new StringBuffer(authURL);
                sb.append("&");
                sb.append("jwt=");
                sb.append(jwt);
                String authURLWithJwt = sb.toString();
                PnLog.debug(logTag, "authorizeIntent append jwt: " + authURLWithJwt);
                PnUtils.startUrl(PnMainActivity.this, authURLWithJwt, false);
            } else {
                //未登录，给出提示
                PnLog.warn(logTag, "未登录，给出提示");
                // Signed-out users get a translated toast, and the url is not opened.
                JsToastHelper.showToast(PnUtils.getTranslateText("ERROR_NOT_LOGIN"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This only replaces the activity's intent. The page switch happens in the onResume that
        // follows, which reacts just to the SMS login and permission types, so other types
        // arriving here open nothing new.
        super.onNewIntent(intent);
        if (intent != null) {
            String type = intent.getStringExtra("type");
            PnLog.error(logTag, "onNewIntent result: " + type + " extra: " + intent.getStringExtra("extra"));

            // 把intent设置为最新的intent
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is re-created on every resume, and registerBroadcast drops the previous one
        // first, so one receiver is active at a time. On the login notification it records a
        // sign-in event, but only when account info exists.
        registerBroadcast(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                    // 登录后埋点
                    if (PnSdk.getAccountInfo() != null) {
                        DataHelper.didSignIn(PnMainActivity.this);
                    }
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // The permission page opens only when extra is "sdk". Blanking extra afterwards stops
            // later resumes, such as the return from the system permission dialog, from opening it
            // again. The SMS type is not cleared, so every resume with that intent calls
            // openSmsLoginFragment again.
            if (TextUtils.equals(type, "permisssion") && TextUtils.equals("sdk", intent.getStringExtra("extra"))) {
                openPermissionFragment();
                // 打开一次后置空
                intent.putExtra("extra", "");
            } else if (TextUtils.equals(type, "requestSmsLogin")) {
                // 短信登录页面
                openSmsLoginFragment();
            }
        }
    }

    private void registerBroadcast(BroadcastReceiver broadcastReceiver) {

        // Keeps at most one receiver registered for PnSDKPassportNotification by unregistering the
        // stored one before saving and registering the new one.
        PnLog.debug(logTag, "registBroadcast.");
        // 先注销上一次注册的广播，避免重复注册
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = broadcastReceiver;
        IntentFilter filter = new IntentFilter();
        // listen login
        filter.addAction("PnSDKPassportNotification");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to each sign-in helper; the second helper is called only when
        // AppIdHelper.checkAppId passes.
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);

        if (AppIdHelper.checkAppId()) {
            TencentHelper.onActivityResult(requestCode, resultCode, data);
        }

        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 授权被中断或取消时，结果数组为空
        if (requestCode == 50001 && grantResults.length > 0) {
            //权限获取返回回调
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // On API 23 and above, a denial that still allows a rationale is recorded in this
                // instance and persisted. A denial without a rationale reports the fixed code 100
                // only if the permission was denied before, here or in the stored record. Example:
                // the first denial has rationale true, so it is saved and the raw denied result is
                // reported. A later denial with rationale false finds the saved record and reports
                // 100.
                boolean shouldRequest = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shouldRequest = shouldShowRequestPermissionRationale(permissions[0]);
                    if (shouldRequest) {
                        // 拒绝
                        PnLog.debug(logTag, "请求权限被拒绝");
                        deniedPermissions.add(permissions[0]);
                        PnSdkApi.getInstance().saveDeniedPermission(permissions[0]);
                    }
                    boolean result = PnSdkApi.getInstance().isPermissionDenied(permissions[0]);
                    if (!shouldRequest && (deniedPermissions.contains(permissions[0]) || result)) {
                        PnLog.debug(logTag, "已经禁止权限");
                        PnSdkApi.getInstance().onPermissionResult(permissions[0], 100);
                        return;
                    }
                }
                PnLog.debug(logTag, "是否禁止，是否允许显示系统授权UI " + shouldRequest);
            }
            // Only the first permission and its first result are examined and reported, whatever
            // the length of the arrays.
            PnSdkApi.getInstance().onPermissionResult(permissions[0], grantResults[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null only when onResume never ran; otherwise the last receiver
        // registered there is unregistered.
        if (receiver == null) {
            return;
        } else {
            PnLog.debug(logTag, "unregisterReceiver mBroadcastReceiver");
            unregisterReceiver(receiver);
        }
    }

    /**
     * 充值
     */
    private void openPaymentFragment() {
        // Every open* method builds its arguments the same way. The "url" key holds the page, and
        // the copied extras are stored as null when absent. The fragment is then shown through a
        // new SingleFragmentManager on the container.
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/delivery.html");
        args.putString("product", getIntent().getStringExtra("product"));
        args.putString("srvid", getIntent().getStringExtra("srvid"));
        args.putString("nonce", getIntent().getStringExtra("nonce"));
        args.putString("extra", getIntent().getStringExtra("extra"));
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(PnPaymentFragment.class, args, false);
    }

    /**
     * 商店评分
     */
    private void openStoreReviewFragment() {
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/storereview.html");
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(StorereviewFragment.class, args, false);
    }

    /**
     * 应用内评分
     */
    private void openAppReviewFragment() {
        // Uses the same storereview.html page as openStoreReviewFragment, but hosts it in
        // AppReviewFragment and adds the srvid, nickname, version and extra extras.
        PnLog.verbose(logTag, "initAppReviewFragment()");
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/storereview.html");
        args.putString("srvid", getIntent().getStringExtra("srvid"));
        args.putString("nickname", getIntent().getStringExtra("nickname"));
        args.putString("version", getIntent().getStringExtra("version"));
        args.putString("extra", getIntent().getStringExtra("extra"));
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(AppReviewFragment.class, args, false);
    }

    /**
     * 玩家中心
     * bugReport 复用此处 navigate.html
     */
    private void openNavigateFragment() {
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/navigate.html");
        args.putString("type", getIntent().getStringExtra("type"));
        args.putString("srvid", getIntent().getStringExtra("srvid"));
        args.putString("nickname", getIntent().getStringExtra("nickname"));
        args.putString("version", getIntent().getStringExtra("version"));
        args.putString("extra", getIntent().getStringExtra("extra"));
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(PnNavigateFragment.class, args, false);
    }

    /**
     * 客服系统
     * openService 复用此 navigate.html
     */
    private void openServiceFragment() {
        Bundle args = new Bundle();

        // Loads navigate.html like the player centre, but passes type and name instead of srvid,
        // nickname and version, and hosts the page in ServiceFragment.
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/navigate.html");
        args.putString("type", getIntent().getStringExtra("type"));
        args.putString("name", getIntent().getStringExtra("name"));
        args.putString("extra", getIntent().getStringExtra("extra"));
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(ServiceFragment.class, args, false);
    }

    /**
     * 启动首页
     */
    private void openMainFragment() {
        // Default page for intents with no recognised type or deep link. main.html is hosted in
        // LoginFragment, which dispatchBackToFragment checks by class name.
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/main.html");
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(LoginFragment.class, args, false);
    }

    /**
     * 平台登录
     */
    private void openLoginFragment() {
        PnLog.verbose(logTag, "requestLoginFragment");
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/android_provider.html");
        // provider, openid and extra come from the intent and are null when absent.
        args.putString("provider", getIntent().getStringExtra("provider"));
        args.putString("openid", getIntent().getStringExtra("openid"));
        args.putString("extra", getIntent().getStringExtra("extra"));
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(PnRequestLoginFragment.class, args, false);

    }

    /**
     * 短信登录
     */
    private void openSmsLoginFragment() {
        PnLog.verbose(logTag, "requestLoginFragment");
        Bundle args = new Bundle();
        // The extra decides how the page is added: "bind" uses showFragment, and any other value,
        // including null, uses replaceFragment.
        String intent = getIntent().getStringExtra("extra");
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/sms.html");
        args.putString("extra", intent);
        SingleFragmentManager smsloginFragmentManager = new SingleFragmentManager(container, getSupportFragmentManager());
        if (!TextUtils.equals(intent, "bind")) {
            smsloginFragmentManager.replaceFragment(SmsFragment.class, args);
        } else {
            smsloginFragmentManager.showFragment(SmsFragment.class, args, false);
        }
    }

    private void openPermissionFragment() {
        PnLog.verbose(logTag, "requestPermissionFragment()");
        Bundle args = new Bundle();
        String extra = getIntent().getStringExtra("extra");
        args.putString("url", "file:///android_asset/pnsdk/ui/pages/permission.html");
        // permissionsName is null when that extra is absent, and isNecessary defaults to false.
        args.putStringArray("permissionsName", getIntent().getStringArrayExtra("permissionsName"));
        args.putBoolean("isNecessary", getIntent().getBooleanExtra("isNecessary", false));
        args.putString("extra", extra);
        // This is the only page that passes true as the last showFragment argument.
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(PnPermissionFragment.class, args, true);
    }

    /**
     * 直接打开某个网页
     * intent参数:  type=openUrl , openUrl=网页地址
     */
    private void openUrlFragment() {
        PnLog.verbose(logTag, "openUrlFragment");
        // The address comes directly from the openUrl extra and is null when that extra is
        // missing.
        String openUrl = getIntent().getStringExtra("openUrl");
        PnLog.verbose(logTag, "openUrlFragment , openUrl: " + openUrl);
        Bundle args = new Bundle();
        args.putString("url", openUrl);
        new SingleFragmentManager(container, getSupportFragmentManager())
                .showFragment(WebviewFragment.class, args, false);
    }

    @Override
    public void onBackPressed() {
        // BackHandlerHelper gets the first chance, and if it consumes the press nothing else runs.
        // Otherwise the top fragment decides, and only a press it leaves unhandled reaches the
        // default back behaviour.
        if (BackHandlerHelper.handleBackPress(this)) {
            return;
        }

        boolean result = dispatchBackToFragment();
        if (!result) {
            super.onBackPressed();
        }
    }

    /**
     * 把按返回键的事件传递给最上层的Fragment
     *
     * @return true-处理掉事件
     */
    private boolean dispatchBackToFragment() {
        // 取最上层的Fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The last entry returned by getFragments is taken as the top fragment.
        if (fragments != null && fragments.size() > 0) {
            Fragment currentFragmet = fragments.get(fragments.size() - 1);
            if (currentFragmet != null && currentFragmet.isVisible()) {
                if (currentFragmet instanceof BaseWebFragment) {
                    // WaitFragment is matched by exact class name, so subclasses of it fall
                    // through to the web-history logic.
                    if (TextUtils.equals(currentFragmet.getClass().getName(), WaitFragment.class.getName())) {
                        showQuitDialog();
                        return true;
                    } else {
                        PnLog.debug(logTag, "onKeyDown: currentFragmet: " + currentFragmet.getClass().getName());

                        // 回退上一个网页，或者退出游戏确认框
                        if (TextUtils.equals(currentFragmet.getClass().getName(), LoginFragment.class.getName()) && ((BaseWebFragment) currentFragmet).isCloseHidden()) {
                            showQuitDialog();
                            return true;
                        }
                        BaseWebFragment baseFragment = (BaseWebFragment) currentFragmet;
                        if (baseFragment.isCloseHidden()) {
                            showQuitDialog();
                            return true;
                        }
                        // With the close button visible, the WebView history decides. Example:
                        // with history A→B→C and C showing, back goes to B and returns true.
                        // Pressing again goes to A, finds no earlier page and finishes the
                        // activity.
                        PnWebView pnWebView = baseFragment.getWebView();

                        // 优先看本身能不能PnWebView返回
                        if (pnWebView.canGoBack()) {
                            PnLog.debug(logTag, "pnWebView canGoBackOrForward(-1): " + pnWebView.canGoBackOrForward(-1));
                            pnWebView.goBack();
                            PnLog.debug(logTag, "pnWebView canGoBackOrForward(-1): " + pnWebView.canGoBackOrForward(-1));

                            if (pnWebView.canGoBackOrForward(-1)) {
                                //存在历史纪录，继续返回上级
                                return true;
                            } else {
                                PnLog.debug(logTag, "pnWebView can not GoBack -1 , finish! ");
                                finish();
                            }
                        } else {
                            PnLog.debug(logTag, "pnWebView can not GoBack!");

                            // 退出页后没有fragment可返，也finish
                            if (getSupportFragmentManager().getBackStackEntryCount() == 1
                                    || fragments.size() == 1) {
                                PnLog.debug(logTag, "pnWebView can not GoBack , last one fragment,finish!");
                                finish();
                            }
                        }
                    }
                }
            }
            // 非BaseWebFragment且不可见时，直接finish
            if (!(currentFragmet instanceof BaseWebFragment) && !currentFragmet.isVisible()) {
                currentFragmet.getActivity().finish();
                // 交给父类来处理
                return false;
            }
        }
        // 交给父类来处理
        return false;
    }

    /**
     * Shows a confirmation dialog with translated texts. OK finishes this activity and then calls
     * PnUtils.exit, while Cancel only logs and leaves everything as it is.
     */
    private void showQuitDialog() {
        new AlertDialog.Builder(this).setMessage(PnUtils.getTranslateText("QUIT_CONFIRM_CONTENT")).
                setNegativeButton(PnUtils.getTranslateText("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PnLog.debug(logTag, "不退出游戏");
                    }
                })
                .setPositiveButton(PnUtils.getTranslateText("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PnMainActivity.this.finish();
                        PnUtils.exit(PnMainActivity.this);
                    }
                }).create().show();
    }
}

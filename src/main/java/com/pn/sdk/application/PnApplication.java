/*
 * Bootstraps the SDK inside the host app. initPnProvider must receive the Application object. It
 * starts AppsFlyer, caches the bundled pnsdk/config.json in configMap, SharedPreferences and
 * configJson, and sets up Aliyun push. It then stores the launcher activity's class name and
 * registers activity lifecycle callbacks. Those callbacks count started activities to know when
 * the app is in the foreground. Entering the foreground schedules antiAddictionTask on the shared
 * handler; the task reposts itself every two minutes and loads HTML pages into new PnWebViews, and
 * leaving the foreground removes it. Created activities are held as weak references so exitApp can
 * finish them before ending the process. checkAntiAddiction and checkRestartAntiAddiction pause
 * and resume the timer around fcm dialogs, using disableFcmDialogNum as a counter.
 */
package com.pn.sdk.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.pn.sdk.PnSdk;
import com.pn.sdk.R;
import com.pn.sdk.analytics.DataHelper;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.fragment.BaseWebFragment;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnApplication extends Application {

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, and
     * throws if that thread has none; antiAddictionTask is posted, removed and run on that looper,
     * so the timer runs on whichever thread first loaded the class.
     */
    private static Handler handler = new Handler();

    /**
     * Set only by initPnProvider and null before that call; the push setup, AppsFlyer start and
     * every PnWebView created here read it.
     */
    public static Application application;
    /**
     * Holds the raw text of the bundled config under the key "config"; filled by initPnProvider.
     */
    public static Map<String, String> configMap = new HashMap<>();
    private static String appsFlyerDevKey;
    /**
     * Parsed form of the same config; when the text is not valid JSON it keeps its previous value,
     * which is null on the first run.
     */
    public static JSONObject configJson;

    // fcm 通知弹框弹出给用户次数
    public static int disableFcmDialogNum = 0;


    /**
     * Only defers to the framework; the SDK does nothing here, so the host must call
     * initPnProvider itself.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The cast means the context must be the Application itself; an Activity context throws
     * ClassCastException. The steps run in the written order, and later steps such as push setup
     * use the application field assigned here.
     */
    public static void initPnProvider(Context context) {
        PnLog.debug("PnSDK PnApplication", "api initPnProvider");
        application = (Application) context;

        //初始化appflyer
        initAppsFlyer();

        // Reads the config shipped in the app's assets and stores it three ways: as text in
        // configMap, in SharedPreferences under both "config" and "localConfigJson", and as a
        // parsed object.
        String configJsonStr = PnUtils.readAssetText("pnsdk/config.json");
        PnLog.debug("PnSDK PnApplication", "configJson: " + configJsonStr);
        configMap.put("config", configJsonStr);
        //缓存本地config配置
        SpUtil.put("config", configJsonStr);
        SpUtil.put("localConfigJson", configJsonStr);
        //将config字符串转为json对象缓存
        try {
            // A parse failure is only printed, so callers must tolerate configJson being null.
            configJson = new JSONObject(configJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //监听activity生命周期
        application.registerActivityLifecycleCallbacks(createLifecycleCallbacks());

        //初始化msa oaid
        try {
            PnLog.debug("PnSDK PnApplication", "初始化oaid");
            // A missing native library raises UnsatisfiedLinkError, which is an Error rather than
            // an Exception, so the last catch is what absorbs it and lets initialisation continue.
            System.loadLibrary("secsdk");
        } catch (NoClassDefFoundError e) {
            PnLog.error("PnSDK PnApplication", "System.loadLibrary libmsaoaidsec.so not found!");
            e.printStackTrace();
        } catch (Exception e) {
            PnLog.error("PnSDK PnApplication", "System.loadLibrary libmsaoaidsec.so fail!");
            e.printStackTrace();
        } catch (Error e1) {
            e1.printStackTrace();
        }

        //初始化cloud推送服务
        initCloudChannel(application);

        //获取游戏主页面的className
        try {
            PnLog.debug("PnSDK PnApplication", "获取主页面className");
            // getLaunchIntentForPackage returns null when the package declares no launcher
            // activity; the resulting NullPointerException lands in the catch below and nothing is
            // stored, so the resume and pause checks never match a main page.
            String mainClassName = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()).getComponent().getClassName();
            if (!TextUtils.isEmpty(mainClassName)) {
                PnLog.debug("PnSDK PnApplication", "主页面className: " + mainClassName);
                SpUtil.put("mainClassName", mainClassName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //每次初始化获取最新配置text
        PnSdkApi.getInstance().requestMultilingualText();
    }

    /**
     * <功能描述> appsflyer初始化
     */
    private static void initAppsFlyer() {
        // The AppsFlyer key comes from the "appflyer" config entry; when it is empty the method
        // returns before init, so neither tracking nor the guid data below is set up.
        appsFlyerDevKey = ConfigUtil.getConfig("appflyer");
        PnLog.debug("PnSDK PnApplication", "AF_DEV_KEY: " + appsFlyerDevKey);
        if (TextUtils.isEmpty(appsFlyerDevKey)) {
            PnLog.error("PnSDK PnApplication", "appflyer key is empty , initAppFlyer return! ");
            return;
        }

        // Every callback only logs what AppsFlyer reports; no conversion or attribution data is
        // kept.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    PnLog.debug("PnSDK PnApplication", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                PnLog.debug("PnSDK PnApplication", "error getting conversion data: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    PnLog.debug("PnSDK PnApplication", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PnLog.debug("PnSDK PnApplication", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init must precede start; the listener above receives the conversion callbacks once
        // tracking begins.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionDataListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application);
        if (PnLog.debugEnabled) {
            PnLog.debug("PnSDK PnApplication", "AppsFlyerLib setDebugLog true");
            // Verbose AppsFlyer logging follows the SDK's own debug switch.
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // The SDK guid is sent to AppsFlyer with its dashes removed, e.g. "ab-cd-12" becomes
        // "abcd12", under the key "ta_distinct_id"; an empty guid skips this step.
        String TA_DISTINCT_ID = "ta_distinct_id";
        String guid = PnUtils.getGuid();
        if (!TextUtils.isEmpty(guid)) {
            PnLog.debug("PnSDK PnApplication", "origin guid: " + guid);
            String plainGuid = guid.replaceAll("-", "");
            PnLog.debug("PnSDK PnApplication", "after parsing guid: " + plainGuid);
            Map<String, Object> map = new HashMap<>();
            map.put(TA_DISTINCT_ID, plainGuid);
            AppsFlyerLib.getInstance().setAdditionalData(map);
        }


    }


    /**
     * <功能描述> 初始化阿里云推送服务
     */
    private static void initCloudChannel(Context applicationContext) {
        // Every step sits in a Throwable catch, so a missing Aliyun push library or a failing call
        // only logs an error and does not stop initPnProvider.
        PnLog.debug("PnSDK PnApplication", "ali cloud push, initCloudChannel");
        try {
            //Android 8.0适配通知
            createNotificationChannel(applicationContext);

            // Key and secret come from the "alipush_id" and "alipush_secret" config entries. The
            // secret never reaches the log: it is shown as asterisks when non-empty and as an
            // empty string otherwise.
            String appKey = ConfigUtil.getConfig("alipush_id");
            String appSecret = ConfigUtil.getConfig("alipush_secret");
            PnLog.debug("PnSDK PnApplication", "alipushId:" + appKey);
            PnLog.debug("PnSDK PnApplication", "alipushSecret:" + (TextUtils.isEmpty(appSecret) ? "" : "******"));
            PushInitConfig pushInitConfig = new PushInitConfig.Builder()
                    .application(application)
                    .appKey(appKey)//在阿里云移动推送控制台申请的AppKey
                    .appSecret(appSecret)//在阿里云移动推送控制台申请的AppSecret
                    .build();
            // PushServiceFactory must be initialised with this config before getCloudPushService
            // below is called.
            PushServiceFactory.init(pushInitConfig);

            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // Both callbacks are empty, so a registration success or failure has no effect here.
            pushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });

            //通知栏小图标
            int smallIconIdDB = -1;
            try {
                // The icon is read from the manifest meta-data key that Firebase Messaging uses
                // for its default notification icon. getInt falls back to -1 when the entry is
                // absent, and -1 leaves the push service's own icon in place.
                ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    smallIconIdDB = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (smallIconIdDB != -1) {
                pushService.setNotificationSmallIcon(smallIconIdDB);
            }
        } catch (Throwable e) {
            PnLog.error("PnSDK PnApplication", "初始化ali失败，检查是否缺少包！");
            e.printStackTrace();
        }
    }

    /**
     * Notification channels exist only from Android 8.0 (API 26), so older devices skip this. The
     * channel "ALI" is created with high importance, lights and vibration.
     */
    private static void createNotificationChannel(Context context) {
        // 通知渠道的id
        String id = "ALI";
        // 用户可以看到的通知渠道的名字.
        CharSequence name = "ali push";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PnLog.debug("PnSDK PnApplication", "**--createNotificationChannel()--**");
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 构造通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);// 重要性为high
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Vibration patterns alternate wait and vibrate durations in milliseconds, starting
            // with a wait: 100 ms pause, 200 ms buzz, 300 ms pause, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // 创建通知渠道
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * One anonymous callback object handles every activity in the process, sharing the static
     * counters, flags and weak-reference list declared below.
     */
    private static Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            // Each created activity is tracked for exitApp and triggers a fresh request for the
            // multilingual text.
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivityCreated: " + activity.getLocalClassName());
                trackActivity(activity);

                //每次activity创建都获取最新配置text
                PnSdkApi.getInstance().requestMultilingualText();

            }

            public void onActivityStarted(Activity activity) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivityStarted: " + activity.getLocalClassName());
                // Balanced by the decrement in onActivityStopped. While inForeground is false, the
                // first start marks the move to the foreground. The first timer tick is scheduled
                // 2 * 60 * 1000 = 120000 ms (two minutes) later, while the alive page loads at
                // once.
                activityStartedCount++;
                if (!inForeground) {
                    PnLog.info("PnSDK PnApplication", "app into forground");
                    inForeground = true;
                    returnedToForeground = true;
                    if (handler != null) {
                        handler.postDelayed(antiAddictionTask, 2 * 60 * 1000);
                    }
                    startAliveCheck();
                }
            }


            public void onActivityResumed(Activity activity) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivityResumed: " + activity.getLocalClassName());
                // The full class name stored at init is compared with the activity's full class
                // name. An empty stored value means no match.
                if (activity.getClass().getName().equals(SpUtil.get("mainClassName", ""))) {
                    PnLog.debug("PnSDK PnApplication", "主页面resumed!");
                    if (returnedToForeground) {
                        PnLog.debug("PnSDK PnApplication", "主页面重回前台resumed!");
                        //APP进入前台检查未消耗的订单号并执行消耗
                        PnSdkApi.queryUnconsumedPurchases(activity);
                    }

                    //applog
                    if (DataHelper.isToutiaoConfigured()) {
                        PnLog.debug("PnSDK PnApplication", "has toudiao,AppLog.onResume()");
                        // Toutiao AppLog session timing is tied only to the main game page, paired
                        // with the AppLog.onPause call below.
                        AppLog.onResume(activity);
                    }
                }
            }

            public void onActivityPaused(Activity activity) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivityPaused: " + activity.getLocalClassName());
                if (activity.getClass().getName().equals(SpUtil.get("mainClassName", ""))) {
                    if (DataHelper.isToutiaoConfigured()) {
                        PnLog.debug("PnSDK PnApplication", "has toudiao,AppLog.onPause()");
                        AppLog.onPause(activity);
                    }
                }
            }

            public void onActivityStopped(Activity activity) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivityStopped: " + activity.getLocalClassName());
                // When the count reaches zero no activity is started. inForeground is then cleared
                // and the pending timer tick is removed, so the two-minute checks stop in the
                // background.
                activityStartedCount--;
                if (!hasStartedActivities()) {
                    // no foreground activities anymore.
                    // we are going to background or being destroyed
                    inForeground = false;
                    PnLog.error("PnSDK PnApplication", "app into background ");
                    if (handler != null) {
                        handler.removeCallbacks(antiAddictionTask);
                    }
                }
            }


            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivitySaveInstanceState: " + activity.getLocalClassName());
            }

            public void onActivityDestroyed(Activity activity) {
                PnLog.debug("PnSDK PnApplication", "Lifecycle: ");
                PnLog.verbose("PnSDK PnApplication", "onActivityDestroyed: " + activity.getLocalClassName());
                //交互页面销毁且没有前台页面时，按需退出app
                if (TextUtils.equals(activity.getLocalClassName(), "com.pn.sdk.activitys.PnMainActivity")) {
                    if (!hasStartedActivities()) {
                        // The cast requires the matched activity to be an AppCompatActivity.
                        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                        if (fragmentManager != null) {
                            // A stored privateEXITFlag of true signs the user out and ends the
                            // process; exitApp calls System.exit, so the fragment check below does
                            // not run in that case.
                            boolean flag = (boolean) SpUtil.get("privateEXITFlag", false);
                            if(flag){
                                PnLog.debug("PnSDK PnApplication", "onActivityDestroyed: exitApp!privateEXITFlag:true");
                                PnSdk.signOut(activity);
                                exitApp();
                            }else{
                                PnLog.debug("PnSDK PnApplication", "onActivityDestroyed, privateEXITFlag:false");
                            }

                            //检测交互页面close是否隐藏，隐藏属于防沉迷，并退出APP
                            BaseWebFragment baseFragment = (BaseWebFragment) fragmentManager.findFragmentById(R.id.frameLayout);
                            if (baseFragment!=null && baseFragment.isCloseHidden()){
                                if(PnUtils.getAntiAddictionStatus().equals("restricted")){
                                    PnLog.debug("PnSDK PnApplication","onActivityDestroyed ，防沉迷状态，退出app！");
                                    exitApp();
                                }else{
                                    PnLog.debug("PnSDK PnApplication","onActivityDestroyed ，不是防沉迷状态");
                                }
                            }else if(baseFragment!=null){
                                PnLog.debug("PnSDK PnApplication", "onActivityDestroyed , baseFragment.isHiddenClose(): " + baseFragment.isCloseHidden());
                            }else{
                                PnLog.debug("PnSDK PnApplication", "onActivityDestroyed , baseFragment is null!");
                            }
                        }
                    }
                }
                // Runs for every destroyed activity, so its weak reference leaves the list used by
                // exitApp.
                untrackActivity(activity);
            }
        };
    }

    /**
     * True while the count kept by onActivityStarted and onActivityStopped is above zero, i.e. at
     * least one activity is started.
     */
    private static boolean hasStartedActivities() {
        return activityStartedCount > 0;
    }

    private static int activityStartedCount = 0;
    public static boolean inForeground = false;
    public static boolean returnedToForeground = false;

    /**
     * Weak references in creation order; tracked activities can still be garbage collected while
     * remaining reachable by exitApp.
     */
    private static ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<WeakReference<Activity>>();

    private static void trackActivity(Activity activity) {
        if (activity != null) {
            WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
            activityRefs.add(activityRef);
        }
    }

    /**
     * Removes the first reference pointing at this activity; breaking right after the remove also
     * keeps the cached size from indexing past the shortened list.
     */
    private static void untrackActivity(Activity activity) {
        int size = activityRefs.size();
        for (int i = 0; i < size; i++) {
            WeakReference<Activity> activityRef = activityRefs.get(i);
            Activity existingActivity = activityRef.get();
            if (existingActivity == activity) {
                activityRefs.remove(activityRef);
                break;
            }
        }
    }

    /**
     * Finishes every tracked activity still alive, in creation order, then ends the process with
     * System.exit(0), so nothing after this call runs.
     */
    public static void exitApp() {
        int size = activityRefs.size();
        for (int i = 0; i < size; i++) {
            WeakReference<Activity> activityRef = activityRefs.get(i);
            Activity activity = activityRef.get();
            if (activity != null) {
                PnLog.debug("PnSDK PnApplication", "exitApp finish(): " + activity.getLocalClassName());
                activity.finish();
            }
        }

        if (activityRefs != null && activityRefs.size() > 0) {
            activityRefs.clear();
        }
        System.exit(0);
    }

    // 防沉迷不用时停止 ，用的时候重新开始
    private static Runnable antiAddictionTask = new Runnable() {
        @Override
        public void run() {
            PnLog.verbose("PnSDK PnApplication", "执行定时任务");
            if (PnUtils.isAntiaddiction()) {
                PnLog.debug("PnSDK PnApplication", "防沉迷检查");
                PnWebView wrappWevdiew = new PnWebView(application);
                // The JavaScript bridge is added before loadUrl because an interface becomes
                // visible to pages only from the next load.
                wrappWevdiew.addJavascriptInterface(new JsBridge(wrappWevdiew, null), "PnSDKNative");
                wrappWevdiew.loadUrl("file:///android_asset/pnsdk/ui/pages/antiaddiction.html");
            }
            startAliveCheck();
            handler.postDelayed(this, 2 * 60 * 1000);
        }
    };

    /**
     * Package-private entry point that forwards to showAlivePage; called by onActivityStarted and
     * by each timer tick.
     */
    static void startAliveCheck() {
        showAlivePage();
    }

    /**
     * Removing the callback cancels the next pending tick; a run already in progress will still
     * post itself again.
     */
    private static void pauseAntiAddiction() {
        PnLog.verbose("PnSDK PnApplication", "**--pauseDelayed--**");
        if (handler != null) {
            PnLog.debug("PnSDK PnApplication", "pauseDelayed removeCallbacks");
            handler.removeCallbacks(antiAddictionTask);
        }
    }

    /**
     * Does nothing while the app is in the background, which leaves onActivityStarted as the only
     * place that schedules the timer then.
     */
    private static void restartAntiAddiction() {
        PnLog.verbose("PnSDK PnApplication", "**--restartDelayed--**");
        if (inForeground) {
            if (handler != null) {
                PnLog.debug("PnSDK PnApplication", "restartDelayed postDelayed");
                handler.removeCallbacks(antiAddictionTask); // a return to the foreground may have posted it already
                handler.postDelayed(antiAddictionTask, 2 * 60 * 1000);
            }
        }
    }


    /**
     * 用于标识已弹框给用户的fcm dialog
     */
    private static List<String> fcmDialogKeys = new ArrayList<>();


    /**
     * Returns true only for a URL that contains "disable_fcm_dialog" and is not in fcmDialogKeys.
     * It then counts one more open dialog and removes the pending timer tick. Null, empty or other
     * URLs return false with no side effect. Example: two such dialogs raise the counter from 0 to
     * 2.
     */
    public static boolean checkAntiAddiction(String url) {
        PnLog.verbose("PnSDK PnApplication", "**--checkAntiAddiction--**");
        boolean result = false;
        if (!TextUtils.isEmpty(url) && url.contains("disable_fcm_dialog")) {//关闭的页面是fcm通知对话框
            PnLog.debug("PnSDK PnApplication", "checkAntiAddiction contains: disable_fcm_dialog");
            //未记录过的页面才暂停定时任务
            if (!fcmDialogKeys.contains(url)) {
                PnLog.debug("PnSDK PnApplication", "checkAntiAddiction , pauseDelayed!");
                disableFcmDialogNum++;
                PnLog.debug("PnSDK PnApplication", "checkAntiAddiction , pauseDelayed , disableFcmDialogNum: " + disableFcmDialogNum);
                pauseAntiAddiction();
                result = true;
            }

        }
        return result;
    }


    /**
     * Each call closes one counted dialog, and only the call that brings the counter to zero
     * clears the keys and restarts the timer. Example: with the counter at 2, the first call
     * leaves 1 and does nothing more. The second reaches 0 and schedules a tick 120000 ms later if
     * the app is in the foreground. At 0 the call returns at once.
     */
    public static void checkRestartAntiAddiction() {
        PnLog.verbose("PnSDK PnApplication", "**--checkRestartAntiAddiction--**");
        if (disableFcmDialogNum > 0) {
            disableFcmDialogNum--;
            PnLog.debug("PnSDK PnApplication", "checkRestartAntiAddiction , closed addiction, disableFcmDialogNum: " + disableFcmDialogNum);
        } else {
            PnLog.verbose("PnSDK PnApplication", "checkRestartAntiAddiction donot need checkRestart! disableFcmDialogNum: " + disableFcmDialogNum);
            return;
        }

        if (disableFcmDialogNum <= 0) {
            fcmDialogKeys.clear();
            PnLog.debug("PnSDK PnApplication", "checkRestartAntiAddiction , restartDelayed!");
            restartAntiAddiction();
        }
    }

    /**
     * WebView work must happen on the UI thread, so creation is posted through MainThreadRunner.
     * Each call builds a new PnWebView on the application context and loads the bundled alive
     * page.
     */
    private static void showAlivePage() {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PnLog.verbose("PnSDK PnApplication", "onAlive()");
                PnWebView wrappWebview = new PnWebView(application);
                wrappWebview.addJavascriptInterface(new JsBridge(wrappWebview, null), "PnSDKNative");
                wrappWebview.loadUrl("file:///android_asset/pnsdk/ui/pages/alive.html");
            }

        });
    }

}

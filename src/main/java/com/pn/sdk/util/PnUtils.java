/*
 * Static helpers for the SDK: they read and write values kept through SpUtil and ConfigUtil, and
 * they query the device, the package and the network through PnApplication.application. Several
 * getters only read values that other methods stored earlier, so their results depend on call
 * order. For example, getDeviceId returns "" until fetchDeviceIds has stored the advertising ID,
 * and getGuid creates its ID on the first call. getTranslateText shares the translateCache field
 * between calls. addActivity and finishSignActivities share the activityRefs list. The remaining
 * methods build strings for device info, the network or the operator, or start activities and
 * broadcasts.
 */
package com.pn.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.firebase.FirebaseHelper;
import com.pn.sdk.fragment.BaseWebFragment;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PnUtils {

    /**
     * Weak references, so that registering an activity does not keep it alive after the system
     * destroys it; finishSignActivities empties the list.
     */
    private static ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();
    /**
     * The parsed text object for one language, stored by the last successful lookup in
     * getTranslateText; later calls check it before they parse the stored content again.
     */
    private static JSONObject translateCache;
	public static long lastSyncTime;

    /**
     * Precedence is the stored "langid", then the configured "default_language", then "cn" if
     * neither is set.
     */
    public static final String getLanguage() {
        String strLang = (String) SpUtil.get("langid", "");
        if (TextUtils.isEmpty(strLang)) {
            String default_language = ConfigUtil.getConfigOrDefault("default_language", "cn");
            strLang = default_language;
        }
        PnLog.debug("PnSDK PnUtils", "getLanguage: " + strLang);
        return strLang;
    }


    /**
     * Returns the advertising ID that fetchDeviceIds stored under "deviceId", or "" if no lookup
     * has succeeded yet.
     */
    public static String getDeviceId() {
        String strDeviceId = (String) SpUtil.get("deviceId", "");
        PnLog.debug("PnSDK PnUtils", "getDeviceId: " + strDeviceId);
        return strDeviceId;
    }

    public static String getOaid() {
        String strOaid = (String) SpUtil.get("oaid", "");
        PnLog.debug("PnSDK PnUtils", "getOAID: " + strOaid);
        return strOaid;
    }


    public static String getOneToken() {
        String strOneToken = (String) SpUtil.get("oneToken", "");
        PnLog.debug("PnSDK PnUtils", "getOneToken: " + strOneToken);
        return strOneToken;
    }

    /**
     * 获取 GAID 和 OAID
     * @param activity
     * @param callback
     */
    public static final void fetchDeviceIds(Activity activity, StringCallback callback) {
        // The advertising ID lookup blocks and must not run on the main thread, so it runs on a
        // new worker thread; the callback is therefore also invoked on that thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String advertId = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId();
                    // The ID is stored before the callback runs, so a getDeviceId call made from
                    // inside the callback already sees the new value.
                    SpUtil.put("deviceId", advertId);
                    if (callback != null) {
                        callback.onResult(advertId);
                    }
                    PnLog.info("PnSDK PnUtils", "AdvertisingIdClient deviceId : " + advertId);
                } catch (IOException e1) {
                    // On every failure path the callback still receives "", and nothing is stored,
                    // so callers can treat an empty string as "no ID".
                    if (callback != null) {
                        callback.onResult("");
                    }
                    PnLog.error("PnSDK PnUtils", "获取deviceId失败1！");
                    e1.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e1) {
                    if (callback != null) {
                        callback.onResult("");
                    }
                    PnLog.error("PnSDK PnUtils", "获取deviceId失败2！");
                    e1.printStackTrace();
                } catch (GooglePlayServicesRepairableException e1) {
                    if (callback != null) {
                        callback.onResult("");
                    }
                    PnLog.error("PnSDK PnUtils", "获取deviceId失败3！");
                    e1.printStackTrace();
                } catch (Exception e1) {
                    if (callback != null) {
                        callback.onResult("");
                    }
                    PnLog.error("PnSDK PnUtils", "获取deviceId失败4！");
                    e1.printStackTrace();
                }

            }
        });
        thread.start();

        // 初始化获取 OAID
        try {
            PnLog.debug("PnSDK PnUtils", "getOAID...");
            // The OAID setup runs on the calling thread while the advertising ID lookup may still
            // be running; the listener does nothing with the result it receives.
            int errCode = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                  
                }
            });
            // Each known return code is only logged with its own message; any other value is
            // logged as success and nothing else changes.
            if (errCode == 1008612) {
                PnLog.error("PnSDK PnUtils", "获取OAID：不支持的设备");
            } else if (errCode == 1008613) {
                PnLog.error("PnSDK PnUtils", "获取OAID：加载配置文件出错");
            } else if (errCode == 1008611) {
                PnLog.error("PnSDK PnUtils", "获取OAID：不支持的设备厂商");
            } else if (errCode == 1008614) {
                PnLog.error("PnSDK PnUtils", "获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (errCode == 1008615) {
                PnLog.error("PnSDK PnUtils", "获取OAID：反射调用出错");
            } else {
                PnLog.debug("PnSDK PnUtils", "获取OAID：获取成功");
            }
        } catch (NoClassDefFoundError e) {
            PnLog.error("PnSDK PnUtils", "获取OAID 发生空指针 检查是否缺少 oaid_sdk_1.0.25.aar");
            e.printStackTrace();
        } catch (Exception e) {
            PnLog.error("PnSDK PnUtils", "获取OAID 发生异常");
            e.printStackTrace();
        } catch (Error e) {
            PnLog.error("PnSDK PnUtils", "获取OAID 发生错误");
            e.printStackTrace();
        }

    }

    public static String getAppId() {
        return (String) SpUtil.get("appid", "");
    }

    public static String getAppKey() {
        return (String) SpUtil.get("appkey", "");
    }

    public static String getChannel() {
        return (String) SpUtil.get("channel", "");
    }

    //获取guid
    public static String getGuid() {
        // The ID is created once and then persisted, so every later call returns the same UUID
        // until the stored value is cleared.
        String strGuid = (String) SpUtil.get("guid", "");
        //是第一次打开
        if (TextUtils.isEmpty(strGuid)) {
            // The "new" flag marks a first launch and is written only on the call that creates the
            // ID.
            SpUtil.put("new", 1);
            strGuid = UUID.randomUUID().toString();
            SpUtil.put("guid", strGuid);
        }
        PnLog.debug("PnSDK PnUtils", "getGuid: " + strGuid);
        return strGuid;
    }


    /**
     * 手机信息
     * @return
     */
    public static String getDeviceInfo() {
        // Builds a small JSON string, for example
        // {"manufacturer":"M","model":"X","cpu":"arm64-v8a","cpus":"arm64-v8a armeabi-v7a "};
        // "cpus" always ends with a space.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("manufacturer", Build.MANUFACTURER); // 厂商
            jsonObject.put("model", Build.MODEL);   // model
            // Devices older than Lollipop have no SUPPORTED_ABIS list, so only the single legacy
            // ABI is reported, under "cpu", and "cpus" is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StringBuffer sbCpuAbis = new StringBuffer();
                String[] cpu_abis = android.os.Build.SUPPORTED_ABIS;
                if (cpu_abis != null && cpu_abis.length > 0) {
                    // The first entry of SUPPORTED_ABIS is the preferred ABI, so it is reported on
                    // its own as "cpu".
                    jsonObject.put("cpu", cpu_abis[0]);   // abi
                    for (int i = 0; i < cpu_abis.length; i++) {
                        sbCpuAbis.append(cpu_abis[i]).append(" ");
                    }
                }
                jsonObject.put("cpus", sbCpuAbis.toString()); // abis
            } else {
                jsonObject.put("cpu", android.os.Build.CPU_ABI);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String deviceInfo = jsonObject.toString();
        PnLog.debug("PnSDK PnUtils", "deviceInfo: " + deviceInfo);
        return deviceInfo;
    }

    /**
     * 获取app 版本号
     * @return
     */
    public static String getVersionName() {
        try {
            // Requires PnApplication.application to be set already; if the package is not found
            // the method returns "" instead of throwing.
            PackageInfo pi = PnApplication.application.getPackageManager().getPackageInfo(PnApplication.application.getPackageName(), 0);
            String versionName = pi.versionName; // 版本名字
            PnLog.debug("PnSDK PnUtils", "versionName: " + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PnLog.error("PnSDK PnUtils", "versionName is empty");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same lookup as getVersionName, but it returns 0 when the package cannot be found.
     */
    public static int getVersionCode() {
        try {
            PackageInfo pi = PnApplication.application.getPackageManager().getPackageInfo(PnApplication.application.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取屏幕宽高
     * @return
     */
    public static String getScreenSize() {
        // Returns "width_height" in pixels, for example "1080_2340"; the fixed locale keeps the
        // digits the same whatever the device language is.
        WindowManager manager = (WindowManager) PnApplication.application.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        manager.getDefaultDisplay().getSize(outSize);
        int w = outSize.x;
        int h = outSize.y;
        return String.format(Locale.CHINESE, "%d_%d", w, h);
    }
    public static String getSystemVersion()
    {
         // Produces "release(codename)", for example "13(REL)" on a release build.
         return String.format(Locale.CHINESE,"%s(%s)",Build.VERSION.RELEASE,Build.VERSION.CODENAME);
    }

	/**
	 * 判断字符串是否为json字符串
	 * @param json
	 * @return
	 */
    public static boolean isJson(String json) {
        try {
            new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    public  static  String getAppName() {
        try {
            PackageManager packageManager = PnApplication.application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(PnApplication.application.getPackageName(), 0);
            // labelRes is 0 when the app label is a literal string rather than a resource;
            // getString then throws, and the method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return PnApplication.application.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public  static  String getPackageName() {
        try {
            PackageManager packageManager = PnApplication.application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(PnApplication.application.getPackageName(), 0);
            return packageInfo.packageName;//应用包名
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * @return 当前系统语言
     */
    public static String getSystemLanguage() {
        Locale curLocale ;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            curLocale =  PnApplication.application.getResources().getConfiguration().getLocales().get(0);
        }else{
            curLocale = PnApplication.application.getResources().getConfiguration().locale;
        }
        return curLocale.getLanguage();
    }

    /**
     * 获取firebase的token
     * @return
     */
    public static String getFirebaseToken() {
        // Returns the token stored under "firebaseToken", or "" if none has been stored.
        String token = (String) SpUtil.get("firebaseToken", "");
        PnLog.debug("PnSDK PnUtils", "FirebaseToken: " + token);
        return token;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static final String getHashKey() {
        String hashkey = (String) SpUtil.get("hashkey", "");
        if (!TextUtils.isEmpty(hashkey)) {
            PnLog.debugInfo("PnSDK PnUtils", "SP hashKey: " + hashkey);
            return hashkey;
        }

        try {
            PnLog.debug("PnSDK PnUtils", "getHashKey: bundleID: " + PnApplication.application.getPackageName());

            // The signatures array is read only from the first entry, and an empty array falls
            // through to the "" result.
            PackageInfo packageInfo = PnApplication.application.getPackageManager().getPackageInfo(PnApplication.application.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // "SHA" selects SHA-1; Base64.DEFAULT adds a trailing newline, which trim removes
                // before the value is stored and returned.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sig = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                SpUtil.put("hashkey", sig);
                PnLog.debugInfo("PnSDK PnUtils", "hashKey: " + sig);
                return sig;
            }

        } catch (PackageManager.NameNotFoundException e) {
            PnLog.error("PnSDK PnUtils", "getHashKey has exception: " + e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            PnLog.error("PnSDK PnUtils", "getHashKey has exception: " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * 检查 firebase 是否准备好
     * @return
     */
    public static boolean isFirebaseReady() {
        return FirebaseHelper.isReady();
    }

    /**
     * View 所属的Activity
     * @param view
     * @return
     */
    public static Activity getActivity(View view) {
        if (view != null) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    public static void exit(Activity activity) {
        PnLog.debug("PnSDK PnUtils", "exit");
        // Leaves the exit work to PnApplication.exitApp.
        PnApplication.exitApp();
    }

    /**
     * 根据配置的语言，读取多语言文本里对应的语言内容
     * @param key
     * @return
     */
    public static String getTranslateText(String key) {
        PnLog.debug("PnSDK PnUtils", "getTextTranslate key: " + key);

        // The cache is checked before the stored language and content are read, so a hit returns
        // without any parsing.
        if (translateCache != null && translateCache.has(key)) {
            try {
                String string = translateCache.getString(key);
                PnLog.debug("PnSDK PnUtils", "取缓存中的文本");
                return string;
            } catch (JSONException e) {
                PnLog.debug("PnSDK PnUtils", "获取缓存值失败！");
                e.printStackTrace();
            }
        }

        // If "langid" was never stored, the configured default_language is used, unlike
        // getLanguage, which falls back to "cn".
        String strLang = (String) SpUtil.get("langid", ConfigUtil.getConfig("default_language"));
        // "translateContent" is a JSON object keyed by language ID; each value is itself a JSON
        // object that maps text keys to strings.
        String text_translation = (String) SpUtil.get("translateContent", "");
        PnLog.debug("PnSDK PnUtils", "getTextTranslate>>translateContent: " + text_translation);

        // When no content has been stored yet, a fetch is started and the key is returned at once;
        // the fetched text is available only to later calls.
        if (TextUtils.isEmpty(text_translation)) {
            PnLog.error("PnSDK PnUtils", "存储的多语言文本空值，尝试重新获取文本内容，稍后在试");
            // 尝试重新获取多语言文本
            PnSdkApi.getInstance().fetchMultilingualText();
            return key;
        }

        try {
            JSONObject jsonObj = new JSONObject(text_translation);
            // getString throws when the language ID is missing, and the catch below then returns
            // the key. A nested object is returned as its JSON text, which is why it is parsed a
            // second time.
            String string = jsonObj.getString(strLang);
            if (TextUtils.isEmpty(string)) {
                PnLog.error("PnSDK PnUtils", "根据语言ID，没有获得文本 " + strLang);
                return key;
            } else {
                // Example: langid "en" and content {"en":{"ok":"OK"}}. getString gives
                // "{\"ok\":\"OK\"}", which is parsed and cached, and getTranslateText("ok")
                // returns "OK".
                jsonObj = new JSONObject(string);
                // The language object is cached before the key is checked, so a miss on this key
                // still lets later calls use the cache.
                translateCache = jsonObj;
                if (jsonObj != null && jsonObj.has(key)) {
                    string = jsonObj.getString(key);
                    PnLog.debug("PnSDK PnUtils", "取值内容：" + string);
                } else {
                    PnLog.error("PnSDK PnUtils", "根据Key值，获得文本失败！");
                    return key;
                }
                return string;
            }
        } catch (JSONException e) {
            PnLog.error("PnSDK PnUtils", "解析SP失败！");
            e.printStackTrace();
        }

        PnLog.error("PnSDK PnUtils", "解析文本失败！");
        return key;
    }

    // 读取 asset 文本文件
    public static String readAssetText(String fileName) {
        AssetManager assetManage = PnApplication.application.getAssets();
        BufferedReader bf = null;
        // 用一个StringBuilder来得到资源
        StringBuilder sb = new StringBuilder();
        try {
            bf = new BufferedReader(new InputStreamReader(assetManage.open(fileName)));
            String line = "";
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // The reader is closed in finally so that the asset stream is released on both the
            // success path and the error path.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


    /**
     * 防沉迷
     * 当 config 配置里有防沉迷的时候，执行防沉迷策略，否则不执行
     * @return
     */
    public static boolean isAntiaddiction() {
        PnLog.verbose("PnSDK PnUtils", "isAntiaddiction ? ");

        String config = (String) SpUtil.get("config", "");
        if (TextUtils.isEmpty(config)) {
            PnLog.error("PnSDK PnUtils", "config is empty! 不执行防沉迷");
            return false;
        }
        try {
            JSONObject j = new JSONObject(config); //config 转json
            if (j.has("antiaddiction")) { //查看是否包含antiaddiction字段
                PnLog.debug("PnSDK PnUtils", "has antiaddiction:" + j.get("antiaddiction") + " 执行防沉迷");
                return true;
            } else {
                PnLog.debug("PnSDK PnUtils", "not has antiaddiction , 不执行防沉迷");
                return false;
            }
        } catch (JSONException e) {
            PnLog.error("PnSDK PnUtils", "解析config 发生异常， 不执行防沉迷");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取屏幕方向
     * @param context
     * @return 1 竖屏，0 非竖屏
     */
    public static int getOrientation(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return Configuration.ORIENTATION_PORTRAIT;
        } else {
            //非竖屏
           return 0;
        }
    }


    /**
     * 判断provider通道
     * @param providerItem 通道名称
     * @return
     */
    public static boolean containsProvider(String providerItem) {
        if (TextUtils.isEmpty(providerItem)) {
            PnLog.error("PnSDK PnUtils", "method containProvider, providerItem is empty, return false!");
            return false;
        }

        boolean contains = false;
        String providers = ConfigUtil.getConfig("providers");
        PnLog.debug("PnSDK PnUtils", "method containProvider , providers: " + providers + " providerItem: " + providerItem);
        if (!TextUtils.isEmpty(providers) && providers.contains(providerItem)) {
            contains = true;
            PnLog.debug("PnSDK PnUtils", "method containProvider, 当前配置项包含：" + providerItem);
        }

        return contains;
    }

    
    /*添加Activity*/
    public static void addActivity(Activity activity) {
    	if(activity != null) {
    		WeakReference<Activity> r = new WeakReference<Activity>(activity);;
    		activityRefs.add(r);
    	}
    }
    
    /**
     * 关闭已添加的activity
     */
    public static void finishSignActivities() {
        int size = activityRefs.size();
        for (int i = 0; i < size; i++) {
			 WeakReference<Activity> weak= activityRefs.get(i);
			 // Entries whose activity has already been collected come back as null and are
			 // skipped.
			 Activity activity=weak.get();
            if (activity != null) {
            	PnLog.debug("PnSDK PnUtils", "finshSignActivity : " + activity.getLocalClassName() + "  toString:" + activity.toString());
                activity.finish();
                // Passing zero for both animations stops the closing transition from playing as
                // each activity finishes.
                activity.overridePendingTransition(0, 0);
            }
        }
		// The list is emptied after the loop, so a later call does not finish these activities
		// again, and finished activities are no longer referenced.
		if(activityRefs!=null&&activityRefs.size()>0){
			activityRefs.clear();
		}
    } 
    
        /**
    * 检查关闭按钮显示状态
    */
    public static void checkCloseBtnStatus(BaseWebFragment baseFragment, String url) {
        PnLog.verbose("PnSDK PnUtils", "**--checkCloseBtnStatus--**");
       if(TextUtils.isEmpty(url)) {
    	   PnLog.error("PnSDK PnUtils", "checkCloseBtnStatus , url is empty , return!");
    	   return;
       }
       if(baseFragment == null) {
    	   PnLog.error("PnSDK PnUtils", "checkCloseBtnStatus , baseFragment is null , return!");
           return;
       }
       PnLog.debug("PnSDK PnUtils", "checkCloseBtnStatus baseFragment" + baseFragment.toString());
       PnLog.debug("PnSDK PnUtils", "checkCloseBtnStatus url: " + url);
        if (url.contains("disable_close_btn")) {
        	PnLog.debug("PnSDK PnUtils", "checkCloseBtnStatus , disable_close_btn , baseFragment.setHiddenClose(true)");
        	baseFragment.setCloseHidden(true);
        }
        if (url.contains("enable_close_btn")) {
        	PnLog.debug("PnSDK PnUtils", "checkCloseBtnStatus , enable_close_btn , baseFragment.setHiddenClose(false)");
        	baseFragment.setCloseHidden(false);
        }
    }


    /**
     * Reads "privateAntiAStatus" from PnApplication.configMap and returns "" when the map is null
     * or the key is missing; every entry is logged first.
     */
    public static String getAntiAddictionStatus() {
        PnLog.verbose("PnSDK PnUtils", "**--getAAStatus()--**");
        String aaStatus = "";
        if(PnApplication.configMap == null) {
        	PnLog.error("PnSDK PnUtils", "getAAStatus() tempCache is null , return!");
            return "";
        }else {
            PnLog.debug("PnSDK PnUtils", "tempCache: " + PnApplication.configMap.toString());
            for (Map.Entry<String, String> entry : PnApplication.configMap.entrySet()) {
                PnLog.debug("PnSDK PnUtils", "key: " + entry.getKey() + " value: " + entry.getValue());
            }
        }

        // Map.getOrDefault exists only from API 24, so older versions use get with an explicit
        // null check, which gives the same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aaStatus = PnApplication.configMap.getOrDefault("privateAntiAStatus", "");
        } else {
            String value = PnApplication.configMap.get("privateAntiAStatus");
            if (value != null) {
                aaStatus = value;
            }
        }
        PnLog.debug("PnSDK PnUtils", "getAAStatus(), aaStatus: " + aaStatus);

        return aaStatus;
    }

    /**
     * 是否开启 privateTrackLog 日志收集
     * @return
     */
    public static boolean isPrivateTrackLogEnabled() {
        // Only the exact stored value "yes" enables logging; a missing value defaults to "no".
        String privateTrackLog = (String) SpUtil.get("privateTrackLog", "no");
        PnLog.debug("PnSDK PnUtils", "privateTrackLog: " + privateTrackLog);
        if (TextUtils.equals(privateTrackLog, "yes")) {
            return true;
        }
        return false;
    }

    /**
     * 是否有 SIM 卡
     * @return
     */
    public static boolean hasSimCard() {
        boolean hasSimCard = false;
        TelephonyManager mgr = (TelephonyManager) PnApplication.application.getSystemService(Context.TELEPHONY_SERVICE);
        int SIM_STATE = mgr.getSimState();

        // Any state other than absent or unknown counts as a SIM being present; a locked SIM that
        // is waiting for a PIN, for example, returns true.
        if (SIM_STATE != TelephonyManager.SIM_STATE_ABSENT && SIM_STATE != TelephonyManager.SIM_STATE_UNKNOWN) {
            hasSimCard = true;
        }

        PnLog.debug("PnSDK PnUtils", hasSimCard ? "有SIM卡" : "无SIM卡");
        return hasSimCard;
    }

    /**
     * 获取运营商
     * @param context
     * @return
     */
    public static String getOperatorName(Context context) {
        String operatorName = "unknown";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the SIM's operator code as a digit string, or "" when it is not
        // available.
        String IMSI = manager.getSimOperator();
        PnLog.debug("PnSDK PnUtils", "运营商：" + manager.getSimOperator());

        //联通运营商
        if ("46001".equals(IMSI) || "46006".equals(IMSI) || "46009".equals(IMSI)) {
            operatorName = "中国联通";
        }
        //移动运营商
        else if ("46000".equals(IMSI) || "46002".equals(IMSI) || "46004".equals(IMSI) || "46007".equals(IMSI)) {
            operatorName = "中国移动";
        }
        //电信运营商
        else if ("46003".equals(IMSI) || "46005".equals(IMSI) || "46011".equals(IMSI)) {
            operatorName = "中国电信";
        } else {
            operatorName = manager.getSimOperatorName();   //运营商名称
            if (TextUtils.isEmpty(operatorName)) {
                operatorName = "unknown";
            }
        }

        return operatorName;
    }

    /**
     * 获取网络连接类型
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // Returns "WIFI", "2G", "3G", "4G", "5G" or "unknown". An exception from either system
        // service is caught and logged, and the method then returns "unknown".
        String networkType = "unknown";
		
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return networkType;
            }

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, or an active network that is not available, the method
            // returns "unknown" before any radio is checked.
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                return networkType;
            }

            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if( state != null ) {
                    // Wi-Fi is checked before the cellular radio, and a connection that is still
                    // connecting already counts, so a device using both reports "WIFI".
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        networkType = "WIFI";
                        return networkType;
                    }
                }
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int nSubType = tm.getNetworkType();
            // The radio technology reported by TelephonyManager is sorted into a generation; any
            // value not listed here, including an unknown one, gives "unknown".
            switch (nSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    networkType = "5G";
                    break;

                default:
                    networkType = "unknown";
                    break;
            }
        } catch (Exception e)
        {
            PnLog.debug("PnSDK PnUtils", "获取网络状态失败");
        }

        return networkType;
    }

    /**
     *  充值结束，发送广播
     */
    public static void sendPaymentEndBroadcast(String productId, String nonce, String orderId, String transactionId) {
        PnLog.verbose("PnSDK PnUtils", String.format(Locale.CHINA, "充值结束，发送广播 sendPaymentEndBroadcast(%s,%s,%s,%s)",productId,nonce,orderId,transactionId));
        // Any receiver must register for this exact action string and read these four lowercase
        // extra keys; the broadcast is sent through the application context.
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", productId);
        intent.putExtra("nonce", nonce);
        intent.putExtra("orderid", orderId);
        intent.putExtra("transactionid", transactionId);
        PnApplication.application.sendBroadcast(intent);
    }

    /**
     * 跳转网页
     * @param context
     * @param url
     * @param isNewTask
     */
    public static void startUrl(Context context, String url, boolean isNewTask) {
        PnLog.debug("PnSDK PnUtils", "startUrl , url: " + url + " isNewTask:" + isNewTask);
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (isNewTask) {
                    // A context that is not an Activity can only start activities with the
                    // new-task flag, so callers that pass such a context set isNewTask to true.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                safeStartActivity(context, intent);
            } catch (Exception e) {
                PnLog.debug("PnSDK PnUtils", "startUrl , has exception");
                e.printStackTrace();
            }
        }
    }

	/**
	 * Writes a fixed log line, returns without doing anything when the intent is null, and
	 * otherwise starts the activity through the given context.
	 */
	public static void safeStartActivity(
			Context context, Intent intent) {
	    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null){
			return;
		}
	    context.startActivity(intent);
	}
}

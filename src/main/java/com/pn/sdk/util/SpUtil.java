/*
 * Wraps the "pn_shared" private SharedPreferences behind one static handle. init sets it from a
 * given context only while it is null, and put, get and remove fall back to the application
 * context if init never ran. put stores values by runtime type and commits synchronously. get
 * returns the stored value as an Object, trying a String read first and then the other typed
 * reads.
 */
package com.pn.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

/**
 * 本地存储
 *
 */
public class SpUtil {
    private static SharedPreferences preferences;
    public static void init(Context context) {
        // Only the first successful init takes effect; later contexts are ignored.
        if (preferences == null) {
            PnLog.debug("PnSDK PnSP",  "sharedPreferences is null,Get..");
            preferences = context.getSharedPreferences("pn_shared", Context.MODE_PRIVATE);
        }
    }

    /**
     * 向SharedPreferences存入指定key对应的数据。
     * 其中，value可以是String, Integer, Boolean, Float, Long, JSONObject；其他类型按字符串存储;
     *
     * @param key   key
     * @param value value
     */
    public static void put(String key, Object value) {
        if (preferences == null) {
            PnLog.error("PnSDK PnSP","put PnSP not initial ! 重新初始化");
            preferences = PnApplication.application.getSharedPreferences("pn_shared", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = preferences.edit();

        // A null value removes the key instead of storing anything.
        if (value == null) {
            PnLog.debug("PnSDK PnSP","put , value is null , remove key");
            // 删除（可以等价于存入一个null值）
            editor.remove(key);
            editor.commit();
            return;
        }

        // A JSONObject is stored as its text, so reading it back gives a String, not a JSONObject.
        if(value!=null && value instanceof JSONObject){
            PnLog.debug("PnSDK PnSP","JSONObject.toString: " + value.toString());
            editor.putString(key, value.toString());
            editor.commit();
            return;
        }

        // Matching is by simple class name; e.g. Integer 3 is stored as an int, while Double 1.5
        // falls to the last branch and is stored as the string "1.5".
        String type = value.getClass().getSimpleName();
        PnLog.debug("PnSDK PnSP","put() , key:" + key + " type:" + type + " value:" + value.toString());
        if ("String".equals(type)) {
            editor.putString(key, String.valueOf(value));

        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        } else {
            try {
                PnLog.debug("PnSDK PnSP","未知类型，转换成字符串存储。");
                editor.putString(key, value.toString());
            } catch (Exception e) {
                PnLog.error("PnSDK PnSP","未知类型，存储失败！");
                e.printStackTrace();
            }

        }

        // commit writes synchronously and blocks the caller until it is done; its boolean result
        // is ignored.
        editor.commit();
    }

    /**
     * 根据 key 获取存文件里面的值
     */
    public static Object get(String key, Object defaultObject) {
        PnLog.debug("PnSDK PnSP","get() , key: " + key);
        return getWithFallback(key, defaultObject);
    }

    /**
     * 获取 文件中的数据，依次尝试 String、Integer、Long、Boolean、Float
     */
    public static Object getWithFallback(String key, Object defaultObject) {
        // The application context is used only when it exists, unlike put and remove.
        if (preferences == null) {
            PnLog.error("PnSDK PnSP","get PnSP not initial ! 重新初始化");
            if (PnApplication.application != null) {
              preferences = PnApplication.application.getSharedPreferences("pn_shared", Context.MODE_PRIVATE);
            }
        }

        // Without preferences this returns null rather than the default, so callers that cast,
        // such as (String) get(...), receive null.
        if (preferences == null) {
            PnLog.error("PnSDK PnSP","严重问题，不应该输出该日志，因电池管理内存被回收！sharedPreferences is null!");
            return null;
        }

        // A missing key returns defaultObject unchanged, e.g. get("x", "") gives "".
        if (!preferences.contains(key)) {
            PnLog.debug("PnSDK PnSP","sharedPreferences not contains key , return defaultValue");
            return defaultObject;
        }

        try {
            // getString throws ClassCastException when the key holds another type, which drives
            // the fallbacks; e.g. after put("n", 5), getString throws and getInt returns the
            // Integer 5.
            return preferences.getString(key, String.valueOf(defaultObject));
        } catch (Exception e) {
            PnLog.debug("PnSDK PnSP","sharedPreferences.getString has exception,return defaultValue: " + defaultObject);

            try {
                // The key is present, so the typed reads' defaults are never used.
                return preferences.getInt(key, 0);
            } catch (Exception e1) {
                PnLog.debug("PnSDK PnSP","sharedPreferences.getInt has exception,return defaultValue: " + defaultObject);

                try {
                    // A stored long fails getInt and is returned here, e.g. put("t", 10L) reads
                    // back as the Long 10.
                    return preferences.getLong(key, 0L);
                } catch (Exception e2) {
                    PnLog.debug("PnSDK PnSP","sharedPreferences.getLong has exception,return defaultValue: " + defaultObject);

                    try {
                        // A stored boolean has already failed the String, int and long reads
                        // before reaching this one.
                        return preferences.getBoolean(key, Boolean.valueOf(String.valueOf(defaultObject)));
                    } catch (Exception e3) {
                        PnLog.debug("PnSDK PnSP","sharedPreferences.getBoolean has exception,return defaultValue: " + defaultObject);

                        try {
                            // A stored float has already failed all four earlier reads.
                            return preferences.getFloat(key, 0f);
                        } catch (Exception e4) {
                            PnLog.debug("PnSDK PnSP","sharedPreferences.getFloat has exception,return defaultValue: " + defaultObject);
                            PnLog.debug("PnSDK PnSP","sharedPreferences.get unkonw type has exception,return defaultValue ");
                            // Reached when the value matches no type.
                            return defaultObject;
                        }

                    }
                }
            }
        }
    }

    /**
     * key 的值移除，其实也就是values = null
     * @param key  key
     */
    public static void remove(String key) {

        // Falls back to the application context, as put does, when init never ran.
        if (preferences == null) {
            PnLog.error("PnSDK PnSP","remove PnSP not initial ! 重新初始化");
            preferences = PnApplication.application.getSharedPreferences("pn_shared", Context.MODE_PRIVATE);
        }

        // Like put, this throws if both the preferences and the application are null.
        preferences.edit().remove(key).commit();
    }
}

package com.pn.sdk.util;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  pnsdk/config.json 配置解析
 *
 */
public class ConfigUtil {

    /**
     *  获取 配置
     * @param name   参数名
     * @return           参数值
     */
    public static String getConfig(String name) {
        return getConfigOrDefault(name, "");
    }

    /**
     *  获取常量值  默认值
     *
     * @param name       name
     * @param defaultVal defaultVal
     * @return           参数值
     */
    public static String getConfigOrDefault(String name, String defaultVal) {
        // Lazily loads the config once and caches it in PnApplication.configJson.
        String value = "";
        //  如果静态变量中的常量json对象为空，先解析assets文件的常量集
        if (null == PnApplication.configJson) {
            // The asset is read each time, so an updated app reads its own config; the copy cached
            // in preferences is used only when the asset cannot be read.
            String localConfigJson = PnUtils.readAssetText("pnsdk/config.json");
            if (TextUtils.isEmpty(localConfigJson)) {
                localConfigJson = (String) SpUtil.get("localConfigJson", "");
            } else {
                SpUtil.put("localConfigJson", localConfigJson);
            }

            try {
                PnApplication.configJson = new JSONObject(localConfigJson);
            } catch (JSONException e) {
                PnLog.debug("PnSDK PnConfigParameterUtil", "获取pnsdk/config.json中的内容失败");
                e.printStackTrace();
                // configJson stays null after a parse failure, so each later call parses again.
                return defaultVal;
            }
        }
        //  判断常量集中是否含有此key
        if (PnApplication.configJson.has(name)) {
            try {
                // getString coerces numbers and booleans to text; a JSON null yields the string
                // "null".
                value = PnApplication.configJson.getString(name);
                return value;
            } catch (JSONException e) {
                PnLog.debug("PnSDK PnConfigParameterUtil", "获取" + name + "的值失败");
                e.printStackTrace();
                return defaultVal;
            }
        } else {
            return defaultVal;
        }
    }
}

package com.pn.sdk.util;

import com.pn.sdk.application.PnApplication;

/**
 * 临时数据工具
 */
public class TempDataUtil {

    /**
     * 移除临时数据  remove temp data
     *
     * @param key          key
     */
    public static void removeTempData(String key) {
        PnLog.debug("PnSDK  PnTemp", "移除临时数据： " + key);
        // Removes the key from the shared in-memory configMap.
        PnApplication.configMap.remove(key);
    }

}

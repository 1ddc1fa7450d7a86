/*
 * Turns a billing response code into debug log lines under the tag SDK BillingUtils: first the raw
 * number, then a fixed explanation when the switch knows the code.
 */
package com.pn.sdk.billing;

import com.pn.sdk.util.PnLog;

public class BillingUtils {

    /**
     * Handles 0 through 8 and -1, -2 and -3; any other value, such as 12, logs only the raw-number
     * line. The order of the cases has no effect, so -2 after -3 changes nothing. For example 7
     * logs that an already purchased item exists and must be consumed, and 1 logs that the user
     * cancelled.
     */
    public static void logBillingResponseCode(int billingResponseCode) {
        PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>> " + " BillingResponseCode: " + billingResponseCode);
        switch (billingResponseCode) {
            case 0:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "Success");
                break;
            case 1:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "用户取消");
                break;
            case 2:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "网络不可用");
                break;
            case 3:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "请求的类型不支持结算API版本");
                break;
            case 4:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "请求的产品无法购买");
                break;
            case 5:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "是否签名错误，是否正确设置，是否缺少权限！！");
                break;
            case 6:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "API操作期间发生致命错误");
                break;
            case 7:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "存在已经购买的商品，需要消费掉");
                break;
            case 8:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "不存在该商品");
                break;
            case -1:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "Play Store服务现在没有连接");
                break;
            case -3:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "Google play 超时");
                break;

            case -2:
                PnLog.debug("SDK BillingUtils", "OutputBillingResponseCodeLog>>  " + "当前设备上的Play商店不支持请求的功能");
                break;

        }
    }
}

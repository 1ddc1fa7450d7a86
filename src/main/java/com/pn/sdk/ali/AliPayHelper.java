/*
 * Runs an Alipay payment on a background thread and reports the outcome on the UI thread. aliPay
 * hands the order string unchanged to PayTask.payV2 and wraps the result map in PayResult, where
 * status 9000 means success and anything else failure. With a request present, success records the
 * paid amount, sends a payment-end broadcast and calls the success handler. The amount is read by
 * getAmountFromOrderInfo from the biz_content JSON of the URL-decoded order. Failure calls the
 * failure handler and then broadcasts, and with a null request only logging happens.
 */
package com.pn.sdk.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.account.AuthRequest;
import com.pn.sdk.analytics.DataHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.UrlUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayHelper {

    private static final String ALI_PAY = "PnSDK AliPayHelper";

    public static void aliPay(final Activity activity, final String orderInfo, final AuthRequest request) {
        PnLog.verbose(ALI_PAY, "**--aliPay()--**");
        //解码后的订单信息，用于读取金额
        final String decodeOrderInfo = UrlUtil.decodeUrl(orderInfo);
        PnLog.debugInfo(ALI_PAY, "aliPay>> decodeOrderInfo: " + decodeOrderInfo);
        PnLog.debugInfo(ALI_PAY, "aliPay>> orderInfo: " + orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PnLog.info(ALI_PAY, "aliPay>> 执行阿里支付");
                // payV2 blocks until the payment flow ends, which is why it runs on payThread;
                // true asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PnLog.error(ALI_PAY, "aliPay>> payV2 result: " + result.toString());
                final Map<String, String> map = result;
                // Result handling is posted to the activity's UI thread, so handlers and
                // broadcasts run there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResult payResult = new PayResult(map);
                        payResult.parseResult();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            PnLog.debug(ALI_PAY, "aliPay>> 支付成功！payResult: " + payResult);
                            if (request != null) {
                                String payAmount = getAmountFromOrderInfo(decodeOrderInfo);
                                try {
                                    // An empty amount, returned when biz_content or total_amount
                                    // is absent, makes Float.valueOf throw. Only the analytics
                                    // record is skipped; the broadcast and onSuccess still run.
                                    DataHelper.paymentSuccess(activity, request.accountName, Float.valueOf(payAmount),
                                            request.token, "cn", "alipay");
                                } catch (NumberFormatException e) {
                                    PnLog.error(ALI_PAY, "aliPay>> invalid amount: " + payAmount);
                                }
                                PnLog.debug(ALI_PAY,"支付宝支付成功，发送广播");
                                // On success the token fills both of the last two broadcast
                                // fields, while the failure branch leaves the last one empty.
                                PnUtils.sendPaymentEndBroadcast(request.accountName, "", request.token, request.token);
                                request.authHandler.onSuccess();
                            }
                        } else {
                            PnLog.error(ALI_PAY, "aliPay>> 支付失败！" + payResult);
                            if (request != null) {
                                request.authHandler.onFailure();
                                PnLog.debug(ALI_PAY,"支付宝支付失败，发送广播");
                                PnUtils.sendPaymentEndBroadcast(request.accountName, "", request.token, "");
                            }
                        }
                    }
                });
            }
        };
        // 在子线程中调用 payV2
        Thread payThread = new Thread(payRunnable);
        PnLog.debug(ALI_PAY, "aliPay>> payThread.start() 执行任务");
        payThread.start();
    }

    /**
     * Returns an empty string for empty input, for input lacking either key, or when parsing
     * fails. For "a=1&biz_content={"total_amount":"6.00"}" it returns "6.00".
     */
    private static String getAmountFromOrderInfo(String orderInfo) {
        PnLog.verbose(ALI_PAY, "**--getAmountOrderInfo()--**");
        String total_amount = "";
        if (TextUtils.isEmpty(orderInfo)) {
            PnLog.debug(ALI_PAY,"getAmountOrderInfo()>>" + "orderInfo is empty!");
            return total_amount;
        }
        if (! orderInfo.contains("total_amount") || ! orderInfo.contains("biz_content")) {
            PnLog.debug(ALI_PAY,"getAmountOrderInfo()>>" + "订单信息 不包含金额");
            return total_amount;
        }
        String[] infos = orderInfo.split("&");
        if (infos == null) {
            PnLog.debug(ALI_PAY,"getAmountOrderInfo()>>" + "infos is null!");
            return total_amount;
        }

        // 遍历
        for (int i = 0; i < infos.length; i++) {
            PnLog.debug(ALI_PAY, "getAmountOrderInfo()>>infos[" + i + "]" + infos[i]);
            // 寻找 biz_content 参数
            if (infos[i].contains("biz_content")) {
                try {
                    // The JSON is taken as the text between the first and second '=' of the
                    // matching parameter.
                    String biz_content = infos[i].split("=")[1];
                    PnLog.debug(ALI_PAY, "getAmountOrderInfo()>>biz_content: " + biz_content);
                    JSONObject jsonObject = new JSONObject(biz_content);
                    total_amount = jsonObject.getString("total_amount");
                    PnLog.debug(ALI_PAY, "getAmountOrderInfo()>>total_amount: " + total_amount);
                } catch (JSONException e) {
                    PnLog.debug(ALI_PAY,"getAmountOrderInfo()>>" + "get total_amount error");
                    e.printStackTrace();
                }
                // Returns after the first parameter containing biz_content, whether or not parsing
                // succeeded.
                return total_amount;
            }
        }
        PnLog.debug(ALI_PAY,"getAmountOrderInfo() end");
        return total_amount;
    }
}

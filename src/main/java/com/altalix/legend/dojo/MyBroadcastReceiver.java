/*
 * Reacts to PnSDK broadcasts by action. After a sign-in it sends the account uid to the game and
 * requests store prices. After a payment it only logs the outcome, and on a payment request it
 * starts the purchase for the given product id.
 */
package com.altalix.legend.dojo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.altalix.legend.GameApplication;
import com.altalix.legend.log.DebugLog;
import com.google.gson.JsonObject;
import com.pn.sdk.PnSdk;

import java.util.Map;

public class MyBroadcastReceiver extends BroadcastReceiver {
    final String tag = "MyBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction(); // 获取广播的Action
        if (TextUtils.equals(action, "PnSDKPassportNotification")) {
            DebugLog.log(tag, "游戏接收到广播：PnSDKPassportNotification");


            // A null map means no one is signed in, so nothing is sent to the game and no prices
            // are requested.
            Map AccountInfo = PnSdk.getAccountInfo();
            if (AccountInfo == null) {
                DebugLog.log(tag, "游戏接收到PnSDKPassportNotification广播，账户没登录不向下执行代码");
                return;
            }

            String PnAccountInfouid = (String) AccountInfo.get("uid");
            DebugLog.log(tag, "PnAccountInfo ,uid: " + PnAccountInfouid);

            JsonObject json = new JsonObject();
            // Key 5000 carries the uid, with platform fixed at 2022.
            json.addProperty("key", 5000);
            json.addProperty("uid", PnAccountInfouid);
            json.addProperty("platform", 2022);
            GameApplication.getInstance().onSendJavaScript(json.toString());

            // Prices are requested only after a sign-in has been confirmed, so the store query
            // runs with an account present.
            PnSdkHelper.instance.queryProducts();

        } else if (TextUtils.equals(action, "PnSDKPaymentNotification")) {
            DebugLog.log(tag, "游戏接收到广播：PnSDKPaymentNotification");

            //PnSDK 广播接收，充值结果 ，
            //可以在此处处理充值结果逻辑
            String productid = intent.getStringExtra("productid"); //充值商品项 ID
            //SDK 解析过程中的防欺诈码
            String nonce = intent.getStringExtra("nonce");
            //购买订单号
            String orderid = intent.getStringExtra("orderid");
            //购买流水号
            String transactionid = intent.getStringExtra("transactionid");
            // An empty or missing transactionid counts as a failed payment; neither branch sends
            // anything to the game.
            if (TextUtils.isEmpty(transactionid)) {
                DebugLog.log(tag, "游戏广播接收，充值失败，transactionid is empty!");
            } else {
                DebugLog.log(tag, "游戏广播接收，充值成功 " + productid);
            }


        } else if (TextUtils.equals(action, "PnSDKRequestPaymentNotification")) {
            DebugLog.log(tag, "游戏接收到广播：PnSDKRequestPaymentNotification");

            //请求付费
            String productid = intent.getStringExtra("productid"); //充值商品项 ID
            DebugLog.log(tag, "需要发起购买的产品项ID: " + productid);
            // The cast works only while the receiver is registered from an Activity, as
            // MainActivity does. The server id is fixed to 1, and no extra data or role map is
            // passed.
            PnSdk.payWithProductID((Activity) context, productid, "1", "", null);

        }

    }
}

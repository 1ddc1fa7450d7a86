/*
 * Registers a receiver for three PnSDK broadcast actions for the life of the activity, and passes
 * activity results on to PnSdk.
 */
package com.altalix.legend.dojo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.pn.sdk.PnSdk;

public class MainActivity extends Activity {
    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MyBroadcastReceiver(); // 创建BroadcastReceiver
        IntentFilter filter = new IntentFilter(); // 创建IntentFilter
        filter.addAction("PnSDKPassportNotification"); // 绑定监听
        filter.addAction("PnSDKRequestPaymentNotification");
        filter.addAction("PnSDKPaymentNotification");
        // IntentFilter实例会匹配来自一个发送者的(sender) 特定的Intent（【Action，data】
        // 两种属性的任何一个或是都有） 匹配时，如果你有任何过滤条件没有匹配到，
        // BroadcastReceiver就不会接受那个Intent。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 registerReceiver takes an export flag, and NOT_EXPORTED keeps
            // broadcasts from other apps out.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); // 注册BroadcastReceiver
        } else {
            registerReceiver(receiver, filter); // 注册BroadcastReceiver
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also goes to PnSdk, after the framework's own handling.
        PnSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);// 取消广播注册
    }
}

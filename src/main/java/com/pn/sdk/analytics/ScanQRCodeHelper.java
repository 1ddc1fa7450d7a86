/*
 * Opens the QR scanner screen and sends its result to a PnSdk.SdkCallback. openScanQRCode first
 * registers a ScanQRListener with PnZxingHelper that forwards each scan result to the callback. It
 * then starts CaptureActivity directly when the camera permission is held or not needed. Otherwise
 * it asks for the permission and starts the scanner once it is granted.
 */
package com.pn.sdk.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.PnZxingHelper;
import com.google.zxing.client.android.ScanQRListener;
import com.pn.sdk.PnSdk;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.permissions.PermissionListener;
import com.pn.sdk.util.PnLog;
import com.safedk.android.utils.Logger;

/**
 * 二维码扫描辅助类
 * @see PnZxingHelper
 */
public class ScanQRCodeHelper {
    /**
     * 打开二维码扫描的方法
     * @param currentActivity
     * @param cb
     */
    public static void openScanQRCode(final Activity currentActivity, final PnSdk.SdkCallback cb) {
        PnLog.verbose("PnSDK ScanQRCodeHelper","openScanQRCode");

        //PnZxingHelper中setCallback
        PnZxingHelper.setScanQRListener(new ScanQRListener() {
            @Override
            public void onScanQRCodeResult(boolean success, String resultCode, String failMsg) {
                cb.onScanQRCodeResult(success, resultCode, failMsg);
            }
        });
        try{
            //申请CAMERA权限
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){			// 检测手机是否为6.0或者之上的系统
                if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // 有权限则直接打开扫描界面
                    startScanActivity(currentActivity);
                } else {//无访问权限

                    // A denial answers the caller with no result.
                    PnSdk.requestPermissions(currentActivity, new PermissionListener(){
                        @Override
                        public void onGranted(){
                            PnLog.debug("PnSDK ScanQRCodeHelper", "授权成功～");
                            // If the grant arrives while the app is in the background, the scanner
                            // is not started and the callback is not called either.
                            if (PnApplication.inForeground){
                                startScanActivity(currentActivity);
                            }
                        }

                        @Override
                        public void onDenied(){
                            PnLog.debug("PnSDK ScanQRCodeHelper", "授权失败～");
                            cb.onScanQRCodeResult(false, "", "permission denied");
                        }
                    }, false,
                            Manifest.permission.CAMERA);
                }
            }else{
                startScanActivity(currentActivity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private static void startScanActivity(Context currentActivity){
        PnLog.debug("PnSDK ScanQRCodeHelper","start scan QR code Activty....");

        Intent intent = new Intent(currentActivity, CaptureActivity.class);//1建立Intent
        // The Context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(currentActivity,intent);
    }


    /**对外公开的静态类-外部无需实例化*/
    public ScanQRCodeHelper(){}

    /**
     * Logs a fixed marker through Logger and does nothing for a null intent.
     */
    public static void startActivity(Context context,  Intent requestIntent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        //Check if a valid request.
        if(null == requestIntent) return;
        context.startActivity(requestIntent);
    }

}

package com.pn.sdk.permissions;

/**
 * 权限申请结果监听回调接口
 */

public interface PermissionListener {
    /**
     * 所有权限被授予时回调
     */
    void onGranted();

    /**
     * 有任意权限没有授予时回调
     */
    void onDenied();
}

/*
 * Looks up permission group names through PermissionUtils. create wraps the context in a
 * PermissionHost, and getPermissionGroup returns the first group name for a permission.
 */
package com.pn.sdk.permissions;

import android.content.Context;

import com.pn.sdk.permissions.baselibrary.util.PermissionUtils;

/**
 * 权限检查
 */
public class PermissionChecker {
    private final PermissionHost host;

    public static PermissionChecker create(Context context) {
        return new PermissionChecker(context);
    }

    private PermissionChecker(Context host) {
        this.host = new PermissionHost(host);
    }

    public String getPermissionGroup(String permission) {
        return (String) PermissionUtils.getGroupNames(permission).get(0);
    }
}

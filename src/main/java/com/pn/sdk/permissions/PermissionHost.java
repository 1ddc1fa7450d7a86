/*
 * Holds the host for permission work. Its only constructor is package-private; it stores a Context
 * and sets the activity and both fragment fields to null.
 */
package com.pn.sdk.permissions;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * 宿主容器
 */
public class PermissionHost {

    private final Activity activity;
    private final Fragment supportFragment;
    private final android.app.Fragment fragment;
    private final Context context;


    PermissionHost(Context host) {
        context = host;
        activity = null;
        supportFragment = null;
        fragment = null;
    }
}

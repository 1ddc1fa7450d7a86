package com.pn.sdk.permissions.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pn.sdk.permissions.baselibrary.rationale.ActivityHost;
import com.pn.sdk.permissions.baselibrary.rationale.RationaleBase;
import com.pn.sdk.permissions.baselibrary.rationale.ReflectiveRationale;

/**
 * Answers whether permissions are held, and whether the user has refused them for good.
 */
public class PermissionState {

    public static boolean isGranted(Context context, String permission) {
        // Runtime permissions only exist from API 23, so below that everything counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when any of the permissions is missing and the system would no longer show a rationale
     * for it, that is, the user chose not to be asked again.
     */
    public static boolean isAlwaysDenied(Context context, String[] permissions) {
        // Only an Activity can ask the system for a rationale directly; any other Context goes
        // through ReflectiveRationale.
        RationaleBase host = context instanceof Activity ? new ActivityHost((Activity) context) : new ReflectiveRationale(context);
        for (String permission : permissions) {
            // Before the first request the system shows no rationale either, so a permission never
            // asked for also counts here. A held one never counts; an empty array gives false.
            if (!isGranted(context, permission) && !host.shouldShowRationale(permission)) {
                return true;
            }
        }
        return false;
    }

}

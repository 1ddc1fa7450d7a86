package com.pn.sdk.permissions.baselibrary.rationale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * Runs the permission code from an Activity, which can launch screens for a result and ask the
 * system for rationales directly.
 */
public class ActivityHost extends RationaleBase {

    private Activity activity;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        // The answer returns to this Activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Runtime permissions only exist from API 23, so below that a rationale is never shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // False both before the first request and after the user chose not to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}

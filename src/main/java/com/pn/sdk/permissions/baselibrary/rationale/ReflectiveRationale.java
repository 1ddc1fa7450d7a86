/*
 * RationaleBase backed only by a Context: it asks the PackageManager through reflection whether a
 * permission's rationale should be shown, and it cannot start activities.
 */
package com.pn.sdk.permissions.baselibrary.rationale;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ReflectiveRationale extends RationaleBase {

    private Context context;

    public ReflectiveRationale(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        // A plain Context offers no startActivityForResult, so callers of this host get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Runtime permissions start with Android 6.0 (M), so earlier versions never need a
        // rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        final Class packageManagerClass = packageManager.getClass();
        try {
            // getMethod finds only public methods, inherited ones included, on the
            // PackageManager's runtime class; if none matches or the call throws, the catch
            // returns false.
            Method method = packageManagerClass.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (boolean) method.invoke(packageManager, permission);
        } catch (Exception e) {
            return false;
        }
    }

}

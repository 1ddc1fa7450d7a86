/*
 * Callback interface through which a finished permission request reports its request code.
 */
package com.pn.sdk.permissions.baselibrary.callback;

public interface PermissionCallback {

    void onResult(int requestCode);

}

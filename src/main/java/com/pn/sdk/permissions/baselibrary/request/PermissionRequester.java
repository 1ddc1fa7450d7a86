/*
 * Contract for starting a permission request as a PermissionBatch and exposing the callback that
 * receives its result.
 */
package com.pn.sdk.permissions.baselibrary.request;

import com.pn.sdk.permissions.baselibrary.request.PermissionBatch;
import com.pn.sdk.permissions.baselibrary.callback.PermissionCallback;

public interface PermissionRequester {

    PermissionBatch requestPermissions(String... permissions);

    PermissionCallback getCallback();

}

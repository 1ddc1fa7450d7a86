package com.pn.sdk.permissions.baselibrary.request;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.pn.sdk.permissions.baselibrary.PermissionAction;
import com.pn.sdk.permissions.baselibrary.PermissionState;
import com.pn.sdk.permissions.baselibrary.rationale.RationaleBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of permissions to ask the system for. The answer comes back through the activity, so
 * the granted and denied actions (empty PermissionAction bodies) are taken only to chain.
 */
public class PermissionBatch {

    /**
     * The SDK's permission request code; the answer comes back in
     * PnMainActivity.onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 50001;

    private RationaleBase host;
    private String[] permissions;

    public PermissionBatch(RationaleBase host, String... permissions) {
        this.host = host;
        this.permissions = permissions;
    }

    /**
     * The action is neither stored nor called; the outcome is read in the activity's permission
     * callback.
     */
    public PermissionBatch onGranted(PermissionAction<List<String>> granted) {
        return this;
    }

    public PermissionBatch onDenied(PermissionAction<List<String>> denied) {
        return this;
    }

    /**
     * Asks the system for the permissions not yet held. Only an Activity can ask, so from a bare
     * Context nothing happens.
     */
    public void start() {
        // Held permissions are dropped so the system is asked only for the rest; when all are held
        // nothing is asked.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionState.isGranted(host.getContext(), permission)) {
                missing.add(permission);
            }
        }
        // The context is checked on each start, so a host wrapping a bare Context never triggers a
        // request and reports nothing.
        if (!missing.isEmpty() && host.getContext() instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host.getContext(), missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

}

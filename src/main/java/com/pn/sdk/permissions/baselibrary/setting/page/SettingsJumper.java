package com.pn.sdk.permissions.baselibrary.setting.page;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pn.sdk.permissions.baselibrary.rationale.RationaleBase;

/**
 * Opens the system settings screen of this app, where the user can grant permissions by hand.
 */
public class SettingsJumper {

    private RationaleBase host;

    public SettingsJumper(RationaleBase host) {
        this.host = host;
    }

    /**
     * The settings screen is started for a result with requestCode.
     */
    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI with this app's name selects its own details page.
        intent.setData(Uri.fromParts("package", host.getContext().getPackageName(), null));
        // The user's return reaches the host with requestCode but carries no grant result; check
        // the permissions again.
        host.startForResult(intent, requestCode);
    }

}

/*
 * ContentProvider used only as a startup hook: its onCreate initializes SpUtil and then
 * PnApplication with the provider's Context, and it serves no data.
 */
package com.pn.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.SpUtil;

public class PnInitProvider extends ContentProvider {

    private final String logTag = "PnSDK PnInitProvider";

    @Override
    public boolean onCreate() {
        PnLog.verbose(logTag,"PnInitProvider onCreate()");
        // Providers declared in the manifest are created before Application.onCreate, so this runs
        // early in process start; SpUtil is set up before initPnProvider is called.
        SpUtil.init(getContext());
        PnApplication.initPnProvider(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every data operation is empty: query and getType give null, insert gives null, and
        // delete and update report 0 rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

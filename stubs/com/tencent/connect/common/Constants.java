// Stand-in for Tencent QQ SDK's constants (the QQ SDK is not served): login option keys and the login
// request code. The values are this stand-in's own.
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_RESTORE_LANDSCAPE = "restore_landscape";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "enable_show_download_url";

    public static final int REQUEST_LOGIN = 7201;
}

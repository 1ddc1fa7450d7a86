// Stand-in for the ZXing scanner screen (a camera device; not served). There is no camera here: when
// the screen opens it answers PnZxingHelper's listener with the text a test gave it (setScanResultForTest),
// else "cancelled", and closes. It must be declared in the app's manifest to be started.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private static String scanResultForTest;

    /** For tests: the text the next scan reads (null: the scan is cancelled). */
    public static void setScanResultForTest(String text) {
        scanResultForTest = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanQRListener listener = PnZxingHelper.listener;
        if (listener != null) {
            if (scanResultForTest != null) {
                listener.onScanQRCodeResult(true, scanResultForTest, "");
            } else {
                listener.onScanQRCodeResult(false, "", "cancelled");
            }
        }
        finish();
    }
}

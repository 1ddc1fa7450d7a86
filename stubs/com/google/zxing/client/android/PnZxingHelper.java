// Stand-in for the SDK maker's scanner helper (not served): holds the listener the scanner screen
// (CaptureActivity) answers.
package com.google.zxing.client.android;

public class PnZxingHelper {
    static ScanQRListener listener;

    public static void setScanQRListener(ScanQRListener scanQRListener) {
        listener = scanQRListener;
    }
}

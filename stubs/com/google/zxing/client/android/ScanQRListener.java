// Stand-in for the scanner library's answer listener (ZXing scanner screen of the SDK's maker; not served).
package com.google.zxing.client.android;

public interface ScanQRListener {
    void onScanQRCodeResult(boolean success, String resultCode, String failMsg);
}

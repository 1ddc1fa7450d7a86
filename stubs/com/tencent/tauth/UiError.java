// Stand-in for Tencent QQ SDK's error type (the QQ SDK is not served); the stand-in answers cancel,
// never an error.
package com.tencent.tauth;

public class UiError {
}

// Stand-in for TapTap login's failure type (TapTap's SDK is not served); the stand-in answers cancel,
// never this failure.
package com.taptap.sdk;

public class TapLoginException extends Exception {
}

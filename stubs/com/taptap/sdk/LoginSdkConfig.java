// Stand-in for TapTap login's SDK settings (TapTap's SDK is not served); the project passes the defaults.
package com.taptap.sdk;

public class LoginSdkConfig {
}

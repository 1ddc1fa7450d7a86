// Stand-in for TapTap login's user profile (TapTap's SDK is not served); the project reads the fields
// (and serialises them with Gson to read "openid").
package com.taptap.sdk;

public class TapUser {
    public String objectId;
    public String nickName;
    public String avatar;
    public String unionid;
    public String openid;
}

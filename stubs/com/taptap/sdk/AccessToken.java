// Stand-in for TapTap login's access token (TapTap's SDK is not served).
package com.taptap.sdk;

public class AccessToken {
    private final String kid;

    AccessToken(String kid) {
        this.kid = kid;
    }

    public String getKid() {
        return kid;
    }
}

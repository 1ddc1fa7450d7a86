// Stand-in for Alibaba phone-number auth's auth-page click listener (the auth SDK is not served).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}

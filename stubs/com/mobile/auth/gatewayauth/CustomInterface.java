// Stand-in for Alibaba phone-number auth's custom-view click callback (the auth SDK is not served).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}

/*
 * Makes the window of this activity and every subclass fullscreen with a translucent status bar
 * during onCreate, on API 19 and above.
 */
package com.pn.sdk.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private final String logTag = "PnSDK BaseActivity";

    public BaseActivity() {
    }

    public void setImmersiveWindow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the flags are in place before a subclass such as
        // PnMainActivity inflates its layout.
        setImmersiveWindow();
    }
}

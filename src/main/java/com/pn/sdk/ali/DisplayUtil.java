/*
 * Converts between dp and px using the display density, rounding to nearest by adding 0.5 before
 * truncating, and reads the screen height in pixels. Each conversion returns its input unconverted
 * if the density lookup throws.
 */
package com.pn.sdk.ali;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        float density = 0;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dp;
        }
        // Example: 82 dp at density 2.75 gives 225.5 + 0.5 = 226.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = 0;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) px;
        }
        return (int) (px / density + 0.5f);
    }



    public static int getScreenHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if( windowManager != null){
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        }
        // Stays 0 when no WindowManager is available, because the new metrics keep their default
        // values.
        return outMetrics.heightPixels;
    }



}

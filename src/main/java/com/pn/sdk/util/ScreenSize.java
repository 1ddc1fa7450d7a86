/*
 * Measures the screen into a landscape-ordered Point and a wider-than-16:9 flag. It also keeps one
 * shared ScreenSize per width and height pair in a concurrent cache.
 */
package com.pn.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 屏幕尺寸
 */
public class ScreenSize {

    /**
     * 是否窄屏（宽高比不大于 16:9）
     */
    private static boolean isNarrowScreen = true;

    /**
     * Volatile, so a size published by updateScreenSize on one thread is seen by others.
     */
    private static volatile Point screenSize;


    /**
     * Declared before the constants below because static initialisers run in text order; placed
     * after them, getInstance would meet a null map.
     */
    private static Map<Point, ScreenSize> sizeCache = new ConcurrentHashMap<Point, ScreenSize>();
    public static final ScreenSize FULL_HD = getInstance(1920, 1080);
    public static final ScreenSize HD_LANDSCAPE = getInstance(1080, 720);

    private int width;
    private int height;


    /**
     * Update screen size information.
     *
     * @param context
     */
    public static void updateScreenSize(Context context) {
        Point size = new Point();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Reflection on getRealSize gives the full display including system bars; any failure
            // falls back to display metrics.
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, size);
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.x = dm.widthPixels;
            size.y = dm.heightPixels;
        }
        // e.g. a portrait 1080x2400 becomes 2400x1080.
        if (size.x < size.y) {
            //得到的不是横屏的宽高
            int temp = size.y;
            size.y = size.x;
            size.x = temp;
        }
        // 2400/1080 ≈ 2.22 exceeds 16/9 ≈ 1.78, so the screen is not narrow; 1920x1080 equals 16/9
        // exactly and stays narrow.
        if ((size.x * 1.0f / size.y) > (16.0f / 9.0f)) {
            //这里判断宽高比是否大于 16:9
            isNarrowScreen = false;
        } else {
            isNarrowScreen = true;
        }

        screenSize = size;
    }

    /**
     * Point compares by x and y, so equal sizes share one instance; the locked recheck stops two
     * threads from both inserting.
     */
    public static ScreenSize getInstance(int width, int height) {
        Point key = new Point(width, height);
        // The first check runs unlocked; the concurrent map keeps that read safe.
        if (!sizeCache.containsKey(key)) {
            synchronized (ScreenSize.class) {
                if (!sizeCache.containsKey(key)) {
                    sizeCache.put(key, new ScreenSize(width, height));
                }
            }
        }
        return sizeCache.get(key);
    }

    private ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

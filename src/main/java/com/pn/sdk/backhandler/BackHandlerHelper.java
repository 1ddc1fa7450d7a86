/*
 * Routes a back press to the visible fragments of an activity, or of a parent fragment, that
 * implement BackPressHandler. It stops at the first one whose onBackPressed returns true, and
 * returns false when none consumes the press.
 */
package com.pn.sdk.backhandler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.util.PnLog;

import java.util.List;

public class BackHandlerHelper {

    private static boolean dispatchBackPress(FragmentManager fm) {
        PnLog.debug("PnSDK BackHandlerHelper", "**--handleBackPress()--**");
        List<Fragment> fs = fm.getFragments();
        // A null list is treated as nothing to handle.
        if (fs == null) {
            return false;
        }

        // Topmost fragments get the first chance to consume the back press
        for (int i = fs.size() - 1; i >= 0; i--) {
            Fragment f = fs.get(i);
            if (canHandleBack(f)) {
                return true;
            }
        }
        return false;
    }

    public static boolean handleBackPress(Fragment f) {
        return dispatchBackPress(f.getChildFragmentManager());
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return dispatchBackPress(activity.getSupportFragmentManager());
    }

    /**
     * The checks short-circuit, so onBackPressed runs only on a non-null visible fragment that
     * implements BackPressHandler.
     */
    public static boolean canHandleBack(Fragment f) {
        return f != null && f.isVisible() && (f instanceof BackPressHandler)
                && ((BackPressHandler) f).onBackPressed();
    }
}

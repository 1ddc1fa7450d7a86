/*
 * Writes debug-level logcat entries under a prefixed tag, only while the enabled switch is on.
 */
package com.altalix.legend.log;

import android.util.Log;

public class DebugLog {
    
    static public boolean enabled = false;

    
    static public void log(final String title, final String message) {
    	if (enabled) {
            Log.d("cqzlgat-> " + title, message);
    	}
    }
    
}

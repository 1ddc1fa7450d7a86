/*
 * Implemented by fragments that handle back presses; returns true when consumed.
 */
package com.pn.sdk.backhandler;

public interface BackPressHandler {
    boolean onBackPressed();
}

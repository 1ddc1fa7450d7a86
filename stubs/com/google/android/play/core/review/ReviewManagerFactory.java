package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for Play In-App Review's factory (a store service, not served in this Task type).
 */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}

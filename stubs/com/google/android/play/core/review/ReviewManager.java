package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play In-App Review (a store service, not served in this Task type). As on a device
 * without the Play Store app, the review request fails, unless a test says the store is there
 * (setStoreAvailable); then the request gives a ReviewInfo and the flow completes, showing
 * nothing, as the real flow tells nothing about what the user did.
 */
public class ReviewManager {
    private static boolean storeAvailable;

    /** For tests: whether the Play Store answers review requests (false by default). */
    public static void setStoreAvailable(boolean available) {
        storeAvailable = available;
    }

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        if (!storeAvailable) {
            return new Task<>(null, new Exception("Play Store app is not installed"));
        }
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null, null);
    }
}

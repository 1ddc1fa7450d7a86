package com.google.android.play.core.review;

/**
 * Stand-in for Play In-App Review's handle for one review flow (see ReviewManager); the project
 * reads nothing from it.
 */
public class ReviewInfo {
    ReviewInfo() {
    }
}

package com.altalix.legend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altalix.legend.ads.AppLovinManager;
import com.altalix.legend.dojo.PnSdkHelper;
import com.altalix.legend.engine.ScriptHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as Android would: the manifest's providers, then the launcher
 * activity; then does the game engine's part (its script's first calls), follows the activities the
 * app starts, and prints what is on the screen and every message the game was sent.
 * Run: mvn -q test-compile exec:exec@start. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs this class as a JUnit test from a plain main, so Robolectric sets up the app; each
     * failure's trace is printed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only if start() finished without throwing.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity activity = AppHost.start();
        // The script's first calls, in this order: init, then the ad SDK, then login.
        PnSdkHelper.instance.init(activity);
        AppLovinManager.instance.initialize(activity);
        PnSdkHelper.instance.login();
        // From here on, activity is the screen reached by following the activities the app
        // started, not the launcher.
        activity = AppHost.follow(activity);

        System.out.println("Screen: " + activity.getClass().getName());
        // Only a FragmentActivity has the pages and WebView listed below.
        if (activity instanceof FragmentActivity) {
            FragmentActivity screen = (FragmentActivity) activity;
            WebView webView = AppHost.webView(screen);
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                System.out.println("  page: " + fragment.getClass().getSimpleName());
            }
            // Prints an empty value when the screen has no WebView.
            System.out.println("  loaded: " + (webView == null ? "" : shadowOf(webView).getLastLoadedUrl()));
        }
        System.out.println("Messages to the game:");
        for (String message : ScriptHost.received) {
            System.out.println("  " + message);
        }
    }
}

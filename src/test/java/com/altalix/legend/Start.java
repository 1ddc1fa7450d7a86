package com.altalix.legend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import com.altalix.legend.ads.AppLovinManager;
import com.altalix.legend.dojo.MainActivity;
import com.altalix.legend.dojo.PnSdkHelper;
import com.altalix.legend.engine.ScriptHost;
import com.pn.sdk.provider.PnInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as Android would: the manifest's providers, then the launcher
 * activity; then does the game engine's part (its script's first calls), follows the activities the
 * app starts, and prints what is on the screen and every message the game was sent.
 * Run: mvn -q test-compile exec:exec@start. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.altalix.legend.androidx-startup");
        Robolectric.setupContentProvider(PnInitProvider.class, "com.altalix.legend.PnInitProvider");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        PnSdkHelper.instance.init(activity);
        AppLovinManager.instance.initialize(activity);
        PnSdkHelper.instance.login();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Screen: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                WebView webView = fragment.getView() == null ? null : findWebView(fragment.getView());
                System.out.println("  page: " + fragment.getClass().getSimpleName()
                        + (webView == null ? "" : " " + shadowOf(webView).getLastLoadedUrl()));
            }
        }
        System.out.println("Messages to the game:");
        for (String message : ScriptHost.received) {
            System.out.println("  " + message);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

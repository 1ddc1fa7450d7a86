package com.altalix.legend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.startup.InitializationProvider;

import com.altalix.legend.dojo.MainActivity;
import com.pn.sdk.provider.PnInitProvider;
import com.pn.sdk.wrappWebview.JsBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * The system's part of the app's start on Robolectric, which creates no manifest providers by
 * itself: the providers (given the Application as their context, as Android gives them), then the
 * launcher activity; and the launch of each activity the app starts.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The launcher activity of the last start, to move it through its lifecycle (to the background and back). */
    public static ActivityController<MainActivity> main;

    public static MainActivity start() {
        // The app runs in its default process, named after the package as Android names it (WorkManager checks it).
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.setupContentProvider(InitializationProvider.class, "com.altalix.legend.androidx-startup");
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.altalix.legend.PnInitProvider";
        new PnInitProvider().attachInfo(RuntimeEnvironment.getApplication(), info);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Launches the activities that the given one started, in turn; returns the one in front. */
    public static Activity follow(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The WebView of the page in front of an SDK screen, or null. */
    public static WebView webView(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View view = fragments.get(i).getView();
            WebView webView = view == null ? null : findWebView(view);
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }

    /** Plays the page's part: sends a message to the page's bridge; returns the last script run in the page. */
    public static String call(WebView webView, String message) {
        ((JsBridge) shadowOf(webView).getJavascriptInterface("PnSDKNative")).Method(message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Android's part of a broadcast to the receivers an activity registered: they get the activity as their
     * context (Robolectric hands them the sender's). Delivers the intent so and idles the main looper.
     */
    public static void deliver(Activity registrant, Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.context == registrant.getBaseContext() && wrapper.intentFilter.matchAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(registrant, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

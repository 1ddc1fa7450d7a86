package com.altalix.legend;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every page any WebView of the app loaded, on screen or off (the SDK's hidden pages hang in no view), and the
 * last WebView of each. Use with @Config(shadows = PageLoads.class); AppHost.start() empties it.
 */
@Implements(WebView.class)
public class PageLoads extends ShadowWebView {
    /**
     * Static, so shared by every WebView and kept past any one view or activity.
     */
    public static final List<String> urls = new ArrayList<>();
    public static final Map<String, WebView> views = new HashMap<>();
    @RealObject
    WebView self;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        // A URL loaded more than once keeps only its latest WebView.
        views.put(url, self);
        super.loadUrl(url);
    }
}

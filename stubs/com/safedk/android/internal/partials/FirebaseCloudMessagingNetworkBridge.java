package com.safedk.android.internal.partials;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Stand-in for SafeDK's network hook (instrumentation that an ad SDK's build tool put around the
 * code's network calls, not served here): it does what the call it wraps does, and the caller
 * decodes the stream as the platform does.
 */
public class FirebaseCloudMessagingNetworkBridge {
    public static InputStream urlConnectionGetInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}

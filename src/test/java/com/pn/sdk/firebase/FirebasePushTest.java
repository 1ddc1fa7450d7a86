/*
 * Robolectric tests of the push flow. Starting the app stores the messaging token. The bridge's
 * params call reports whether a token is stored, and its fcm call fetches the token again. The
 * messaging service stores new tokens and posts one notification per data message. The second test
 * serves an image from a local HTTP server so that one message's image loads and the other's
 * fails, then finds each posted notification by its body text. Each test calls AppHost.start()
 * before anything else.
 */
package com.pn.sdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.R;
import com.altalix.legend.dojo.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    /**
     * Bridge request for the page's params; the reply is searched as plain text for the fcmenabled
     * flag rather than parsed.
     */
    private static final String PARAMS = "{\"method\":\"params\",\"promiseId\":\"p\"}";

    @Test
    public void startStoresTheTokenParamsReportsItAndFcmFetchesItAgain() {
        WebView page = AppHost.signInPage(AppHost.start());
        // Task.getResult() throws if the task is not complete, so the token must already be ready
        // right after start, and the SDK's stored copy must equal it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, PnUtils.getFirebaseToken());
        assertTrue(AppHost.call(page, PARAMS).contains("\"fcmenabled\":true"));

        // Removing only the stored key flips the reported flag to false, so params follows the
        // stored token; the fcm call then stores the same token again.
        SpUtil.remove("firebaseToken");
        assertTrue(AppHost.call(page, PARAMS).contains("\"fcmenabled\":false"));
        AppHost.call(page, "{\"method\":\"fcm\"}");
        assertEquals(token, PnUtils.getFirebaseToken());
    }

    @Test
    public void newTokenIsStoredAndAMessageIsPostedWithItsImageWhenItLoads() throws Exception {
        AppHost.start();
        // The service is built and created directly, so its callbacks can be called here with no
        // real message delivery.
        PnFirebaseMessagingService service = Robolectric.buildService(PnFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        assertEquals("token-2", PnUtils.getFirebaseToken());

        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
        // Port 0 lets the system pick a free port, read back below for the URLs. Only /sale.png
        // has a handler, so /gone.png gets the server's not-found reply and its image cannot load.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sale.png", exchange -> {
            // The declared length equals the number of bytes written, so the client reads a
            // complete body.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The server stops in finally even if a handler call throws; the checks that follow expect
        // both notifications to be posted by then.
        try {
            service.onMessageReceived(message("Sale", "Half price", host + "/sale.png"));
            service.onMessageReceived(message("Sale", "Last day", host + "/gone.png"));
        } finally {
            server.stop(0);
        }
        Notification withImage = posted("Half price");
        assertEquals("pnsdk", withImage.getChannelId());
        assertEquals("Sale", withImage.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.app_icon, withImage.getSmallIcon().getResId());
        assertNotNull(withImage.getLargeIcon());
        // The shadow exposes the Intent saved inside the PendingIntent and whether it was made
        // immutable.
        ShadowPendingIntent open = shadowOf(withImage.contentIntent);
        assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        assertTrue(open.isImmutable());
        // A message whose image fails to load is still posted, only without a large icon.
        assertNull(posted("Last day").getLargeIcon());
        // Each notification opens the app when tapped, not only the first one tapped (a spent one throws).
        withImage.contentIntent.send();
        posted("Last day").contentIntent.send();
    }

    /**
     * Builds a message from a plain data bundle holding the title, body and image keys; no
     * notification payload is set.
     */
    private static RemoteMessage message(String title, String body, String image) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        data.putString("image", image);
        return new RemoteMessage(data);
    }

    /**
     * Searches every notification the shadow manager recorded and returns the first whose text
     * equals body; if none matches, the test fails with the missing body named.
     */
    private static Notification posted(String body) {
        NotificationManager manager = PnApplication.application.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (body.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        throw new AssertionError("not posted: " + body);
    }
}

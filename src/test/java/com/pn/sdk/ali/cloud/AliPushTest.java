/*
 * Checks what AppHost.start leaves in the push library: an ALI notification channel at high
 * importance, an init config that carries the application and both configured keys, and a
 * registered service whose small icon is the app icon. It then plays the push service's part by
 * broadcasting the receive action, limited to the app's package, and expects MessageReceiver to
 * record exactly that one delivery with its content extra.
 */
package com.pn.sdk.ali.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.altalix.legend.AppHost;
import com.altalix.legend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AliPushTest {
    private final CloudPushService service = PushServiceFactory.getCloudPushService();

    @Test
    public void startMakesTheAliChannelRegistersWithConfigKeysAndTheReceiverGetsDeliveries() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                app.getSystemService(NotificationManager.class).getNotificationChannel("ALI").getImportance());
        assertSame(app, PushServiceFactory.initConfig.application);
        assertEquals("YOUR_ALIPUSH_ID", PushServiceFactory.initConfig.appKey);
        assertEquals("YOUR_ALIPUSH_SECRET", PushServiceFactory.initConfig.appSecret);
        assertTrue(service.registered);
        assertEquals(R.drawable.app_icon, service.notificationSmallIcon);

        // The push service's part: it hands a delivery to the app's receiver, by action.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("content", "hello"));
        // Runs the main looper so the broadcast is dispatched before the received list is read.
        AppHost.idle();
        assertEquals(1, MessageReceiver.received.size());
        assertEquals("hello", MessageReceiver.received.get(0).getStringExtra("content"));
    }
}

/*
 * Posts a local notification that opens the app's launch activity. send builds a PendingIntent,
 * picks the small icon through getNotificationIcon, makes sure the pnPush channel exists on
 * Android 8.0 and later, then posts under the current notificationId and advances it. The icon
 * comes from the Firebase messaging default-icon meta-data when the manifest sets it, otherwise
 * from the launcher activity. Everything goes through PnApplication.application, which must be set
 * before any send.
 */
package com.pn.sdk.workManagerPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.PnLog;

public class NotificationHelper {

    /**
     * Each send posts under a fresh id, 1000, 1001, ..., so earlier notifications are not
     * replaced; send is synchronized so workers running together get distinct ids. The counter
     * is only in memory and starts over at 1000 with each new process.
     */
    private static int notificationId = 1000;

    public static synchronized void send(String title, String messageBody) {
        PnLog.verbose("PnSDK NotificationHelper","**--sendNotification()--**");
        PnLog.debug("PnSDK NotificationHelper","title: "+title+" messageBody: "+messageBody);

        final PackageManager pm = PnApplication.application.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(PnApplication.application.getPackageName());
        // CLEAR_TOP finishes the activities above an existing instance of the launch activity
        // rather than stacking it on top of them.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, so each notification has its own one-shot
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(PnApplication.application, notificationId /* Request code */, launchIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "pnPush";
        // The same launch intent is used to resolve the fallback icon.
        int icon = getNotificationIcon(pm, launchIntent);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder targets channel pnPush, which on Android 8.0 and later must exist by the
        // time notify runs; auto-cancel clears the notification when it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(PnApplication.application, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) PnApplication.application.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not replace it, so repeating this on
            // every send keeps any importance the user has set.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is read for notify before the increment, so it matches the request code given to
        // the PendingIntent.
        notificationManager.notify(notificationId, notificationBuilder.build());
        notificationId++;
    }

    private static int getNotificationIcon(PackageManager pm, Intent launchIntent) {
        // -1 means no icon found and is also the getInt default, so an absent meta-data key and a
        // failed package lookup both lead to the fallback.
        int iconId = -1;
        try {
            ApplicationInfo exInfo = pm.getApplicationInfo(PnApplication.application.getPackageName(), PackageManager.GET_META_DATA);
            if(exInfo != null && exInfo.metaData != null) {
                iconId = exInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback: the icon resource of the activity the launch intent resolves to, normally the
        // launcher activity's icon.
        if(iconId == -1) { // 获得icon失败，使用app icon
            PnLog.debug("PnSDK NotificationHelper","获得icon失败");
            iconId = pm.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY).getIconResource();
            PnLog.debug("PnSDK NotificationHelper","AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconId;
    }

}

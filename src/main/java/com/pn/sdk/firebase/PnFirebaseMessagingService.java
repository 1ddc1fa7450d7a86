/*
 * Receives Firebase Cloud Messaging callbacks: new tokens are saved with SpUtil under
 * "firebaseToken", and a message that carries a notification payload becomes a local notification
 * that opens the app's launch activity. A message without that payload posts nothing here. If the
 * payload has an image URL, downloadBitmap fetches it first and the result becomes the large icon.
 * The small icon comes from manifest meta-data, or from the launch activity's icon when that is
 * missing. The static counter notificationId is shared by all posts and is used as both the
 * PendingIntent request code and the notification id.
 */
package com.pn.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.SpUtil;
import com.safedk.android.internal.partials.FirebaseCloudMessagingNetworkBridge;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PnFirebaseMessagingService extends FirebaseMessagingService {
    private final String logTag = "PnSDK PnFirebaseMessagingService";
    /**
     * Starts at 0 and is raised after each post, so the first notification uses id 0 and the next
     * uses id 1. It lives only in memory and starts again at 0 in a new process.
     */
    private static int notificationId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        PnLog.debug(logTag, " 推送服务：PnFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PnLog.debug(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String messageBody = remoteMessage.getNotification().getBody();
            String notifyTitle = remoteMessage.getNotification().getTitle();
            Bitmap bitmap = null;
            // When there is no image, or the download fails, bitmap stays null and is passed on as
            // it is.
            Uri uri = remoteMessage.getNotification().getImageUrl();
            if (uri != null) {
                String imgUrl = uri.toString();
                // Blocks until the image has been fetched or has failed.
                bitmap = downloadBitmap(imgUrl);
                PnLog.debug(logTag, "Message Notification imageUrl:" + imgUrl);
            }
            PnLog.debug(logTag, "Message Notification notifyTitle: " + notifyTitle + "  Body: " + messageBody);

            //推送の表示
            showNotification(notifyTitle, messageBody, bitmap);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        PnLog.debug(logTag, "Firebase token update: " + s);
        // Overwrites any token saved earlier, so only the latest one is kept.
        SpUtil.put("firebaseToken", s);
    }

    private void showNotification(String notifyTitle, String messageBody, Bitmap bitmap) {

        final PackageManager pm = getPackageManager();
        Intent notificationIntent = pm.getLaunchIntentForPackage(getPackageName());

        // If the launch activity is already in the task, the activities above it are cleared and
        // it is brought to the front.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id is the request code, so each notification has its own
        // PendingIntent, which FLAG_ONE_SHOT lets be sent only once.
        PendingIntent intent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        int iconId = resolveIconResource(pm, notificationIntent);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id "pnsdk" must match the channel created below, or Android 8.0 and later
        // will not show the notification.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "pnsdk")
                        .setLargeIcon(bitmap)
                        .setSmallIcon(iconId)
                        .setContentTitle(notifyTitle) // 通知のタイトル
                        .setContentText(messageBody) // 通知の内容
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri) // サウンド
                        .setContentIntent(intent); // PendingIntentの設定

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0以上では通知チャネルをシステムに登録する
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // calling this for every notification keeps the first settings.
            NotificationChannel channel = new NotificationChannel("pnsdk", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);

            // ユーザーの通知設定画面にチャンネルを表示
            notificationManager.createNotificationChannel(channel);
        }

        // The notification is posted before the counter is raised, so the id here matches the
        // PendingIntent request code above.
        notificationManager.notify(notificationId, notificationBuilder.build());
        notificationId++;
    }

    /**
     * Returns the resource id of the small icon. It reads the Firebase default-notification-icon
     * meta-data and uses -1 to mean that no value was found.
     */
    private int resolveIconResource(PackageManager pm, Intent startAppIntent) {
        int iconId = -1;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // getInt returns the -1 default when the key is absent.
                iconId = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //メタデータを取得できなかった場合、アプリアイコンのリソースIDを使用する
        if (iconId == -1) {
            PnLog.debug(logTag, "获得icon失败");
            // Resolves the launch intent and takes the icon resource of the match, which falls
            // back to the application icon when the activity declares none.
            iconId = pm.resolveActivity(startAppIntent, PackageManager.MATCH_DEFAULT_ONLY).getIconResource();
            PnLog.debug(logTag, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconId;
    }

    /**
     * Fetches the URL with an HttpURLConnection and decodes the body into a Bitmap. It returns
     * null on any exception, and decodeStream also gives null when the data is not a decodable
     * image. The connection is disconnected in finally whether the fetch succeeded or not.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = FirebaseCloudMessagingNetworkBridge.urlConnectionGetInputStream(urlConnection);
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }


}

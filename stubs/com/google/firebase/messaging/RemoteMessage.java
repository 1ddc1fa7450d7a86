package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's message (not served here): the sender and the
 * notification payload (null when there is none), with its title, body and image address.
 * A test builds one from a Bundle with "from", "title", "body" and "image".
 */
public class RemoteMessage {
    private final String from;
    private final Notification notification;

    public RemoteMessage(Bundle data) {
        from = data.getString("from");
        if (data.containsKey("title") || data.containsKey("body") || data.containsKey("image")) {
            String image = data.getString("image");
            notification = new Notification(data.getString("title"), data.getString("body"),
                    image == null ? null : Uri.parse(image));
        } else {
            notification = null;
        }
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri image;

        Notification(String title, String body, Uri image) {
            this.title = title;
            this.body = body;
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return image;
        }
    }
}

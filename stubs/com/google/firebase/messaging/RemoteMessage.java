package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's message (not served here). The project calls it by the
 * short names of an obfuscated build: a() is the sender, b() the notification payload (null when
 * there is none), whose a() is the title, b() the body and c() the image address.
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

    public String a() {
        return from;
    }

    public Notification b() {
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

        public String a() {
            return title;
        }

        public String b() {
            return body;
        }

        public Uri c() {
            return image;
        }
    }
}

package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kochava's tracker (an analytics server, not served here). Sends nothing: the app
 * guid given to configure is kept in {@link #appGuid}, each event sent in {@link #events} as text
 * so a test can read it.
 */
public class Tracker {
    public static String appGuid;
    public static final List<String> events = new ArrayList<>();

    public static void configure(Configuration configuration) {
        appGuid = configuration.appGuid;
    }

    public static void sendEvent(Event event) {
        events.add(event.text.toString());
    }

    public static class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }
    }

    public static class Event {
        private final StringBuilder text;

        public Event(int type) {
            text = new StringBuilder("type=" + type);
        }

        public Event setLevel(String level) {
            text.append(" level=").append(level);
            return this;
        }

        public Event setPrice(double price) {
            text.append(" price=").append(price);
            return this;
        }

        public Event setCurrency(String currency) {
            text.append(" currency=").append(currency);
            return this;
        }

        public Event setName(String name) {
            text.append(" name=").append(name);
            return this;
        }
    }
}

// Stand-in for Facebook's app-events logger, AppEventsLogger: sends nothing; keeps every event it
// is given in a static list so a test can read it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** One logged event. */
    public static class Event {
        public final String appId;
        public final String name;
        /** null when the event was logged without a value. */
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String appId, String name, Double valueToSum, Bundle parameters) {
            this.appId = appId;
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    /** Every event logged, in order. */
    public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<Event>());

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /** A logger for the given app id. */
    public static AppEventsLogger newLogger(Context context, String appId, AccessToken accessToken) {
        return new AppEventsLogger(appId);
    }

    public void logEvent(String eventName) {
        loggedEvents.add(new Event(appId, eventName, null, null));
    }

    public void logEvent(String eventName, double valueToSum) {
        loggedEvents.add(new Event(appId, eventName, valueToSum, null));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new Event(appId, eventName, valueToSum, parameters));
    }
}

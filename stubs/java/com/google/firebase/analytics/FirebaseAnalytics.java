// Stand-in for Firebase Analytics: events are kept in memory (getLoggedEvents) instead of sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String VALUE = "value";
    }

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;
    private static final List<Event> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Every name is kept as given and at once; Firebase Analytics logs asynchronously and
            // drops events whose names break its naming rules.
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** Stand-in only: events logged so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Stand-in only. */
    public static void clearLoggedEvents() {
        synchronized (events) {
            events.clear();
        }
    }
}

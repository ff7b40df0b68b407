// Stand-in for the Facebook SDK's AppEventsLogger: events are kept in memory (getLoggedEvents) instead of sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** One logged event; valueToSum is null when none was given. */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        Event(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, whereas the real factory builds its logger from the app's
     * context; every logger records into the one shared static event list.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null || currency == null) return;
        Bundle b = parameters == null ? new Bundle() : new Bundle(parameters);
        b.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), b);
    }

    private static void record(String name, Double value, Bundle params) {
        synchronized (events) {
            events.add(new Event(name, value, params == null ? null : new Bundle(params)));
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

// Stand-in for the Braze Android SDK (com.braze.Braze): keeps the configuration, the current user,
// custom events, purchases and the push token in memory (no network); tests read them through getters.
package com.braze;

import android.content.Context;
import android.util.Log;

import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Braze {
    private static final String TAG = "Braze";
    private static Braze instance;
    private static BrazeConfig runtimeConfig;
    private static boolean delayedInitializationDisabled;

    private BrazeUser currentUser = new BrazeUser(null);
    private final List<Event> customEvents = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private String registeredPushToken;
    private boolean sessionOpen;

    /** A custom event as logged. */
    public static final class Event {
        public final String userId;
        public final String name;
        public final BrazeProperties properties;

        Event(String userId, String name, BrazeProperties properties) {
            this.userId = userId;
            this.name = name;
            this.properties = properties;
        }
    }

    /** A purchase (revenue) as logged. */
    public static final class Purchase {
        public final String userId;
        public final String productId;
        public final String currencyCode;
        public final BigDecimal price;
        public final int quantity;

        Purchase(String userId, String productId, String currencyCode, BigDecimal price, int quantity) {
            this.userId = userId;
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.price = price;
            this.quantity = quantity;
        }
    }

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public static synchronized boolean configure(Context context, BrazeConfig config) {
        runtimeConfig = config;
        Log.i(TAG, "configure: endpoint=" + (config == null ? null : config.getCustomEndpoint()));
        return true;
    }

    public static synchronized void disableDelayedInitialization(Context context) {
        delayedInitializationDisabled = true;
        Log.i(TAG, "delayed initialization disabled");
    }

    /** The configuration last given to {@link #configure}, or null. */
    public static synchronized BrazeConfig getRuntimeConfig() {
        return runtimeConfig;
    }

    public static synchronized boolean isDelayedInitializationDisabled() {
        return delayedInitializationDisabled;
    }

    /** Test hook: forget the instance, configuration and everything recorded. */
    public static synchronized void reset() {
        instance = null;
        runtimeConfig = null;
        delayedInitializationDisabled = false;
    }

    public synchronized BrazeUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void changeUser(String userId) {
        if (userId == null || userId.equals(currentUser.getUserId())) {
            return;
        }
        Log.i(TAG, "changeUser: " + userId);
        currentUser = new BrazeUser(userId);
    }

    public void logCustomEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    /**
     * Records any event name, even a blank one; the Braze SDK drops a blank name.
     */
    public synchronized void logCustomEvent(String eventName, BrazeProperties properties) {
        Log.i(TAG, "logCustomEvent: " + eventName + (properties == null ? "" : " " + properties.getJsonObject()));
        customEvents.add(new Event(currentUser.getUserId(), eventName, properties));
    }

    /**
     * Records any input, unlike the Braze SDK, which drops a purchase whose product id is blank,
     * price is null or currency code is not a valid code.
     */
    public synchronized void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        Log.i(TAG, "logPurchase: " + productId + " " + price + " " + currencyCode + " x" + quantity);
        purchases.add(new Purchase(currentUser.getUserId(), productId, currencyCode, price, quantity));
    }

    public synchronized void setRegisteredPushToken(String token) {
        Log.i(TAG, "setRegisteredPushToken");
        registeredPushToken = token;
    }

    public synchronized String getRegisteredPushToken() {
        return registeredPushToken;
    }

    public synchronized List<Event> getCustomEvents() {
        return Collections.unmodifiableList(new ArrayList<>(customEvents));
    }

    public synchronized List<Purchase> getPurchases() {
        return Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    /**
     * The session closes as soon as an activity stops, unlike the Braze SDK, which keeps it open
     * until its session timeout passes after the last activity stops.
     */
    synchronized void setSessionOpen(boolean open) {
        if (sessionOpen != open) {
            Log.i(TAG, open ? "session opened" : "session closed");
        }
        sessionOpen = open;
    }

    /** True between an activity start and its stop seen by the lifecycle listener. */
    public synchronized boolean isSessionOpen() {
        return sessionOpen;
    }
}

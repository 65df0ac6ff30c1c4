// Stand-in for the Adjust SDK entry point (com.adjust.sdk.Adjust): keeps the configuration, global
// callback parameters, the first session and tracked events in memory (no network). With the
// first-session delay enabled, the first session and events are held until endFirstSessionDelay();
// tracked events then carry the global callback parameters. Tests read all through getters.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static boolean delaying;
    private static Map<String, String> firstSessionCallbackParameters;
    private static final Map<String, String> globalCallbackParameters = new LinkedHashMap<>();
    private static final List<AdjustEvent> heldEvents = new ArrayList<>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.e(TAG, "initSdk: already initialised");
            return;
        }
        config = adjustConfig;
        delaying = adjustConfig.isFirstSessionDelayEnabled();
        Log.i(TAG, "initSdk: environment=" + adjustConfig.getEnvironment() + " logLevel=" + adjustConfig.getLogLevel()
                + (delaying ? " (first session delayed)" : ""));
        if (!delaying) {
            sendFirstSession();
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "trackEvent: SDK not initialised, event " + event.getEventToken() + " dropped");
            return;
        }
        if (delaying) {
            Log.i(TAG, "trackEvent: " + event.getEventToken() + " held until the first-session delay ends");
            heldEvents.add(event);
            return;
        }
        send(event);
    }

    public static synchronized void addGlobalCallbackParameter(String key, String value) {
        Log.i(TAG, "addGlobalCallbackParameter: " + key);
        globalCallbackParameters.put(key, value);
    }

    public static synchronized void endFirstSessionDelay() {
        if (!delaying) {
            return;
        }
        Log.i(TAG, "endFirstSessionDelay: releasing " + heldEvents.size() + " event(s)");
        delaying = false;
        sendFirstSession();
        for (AdjustEvent event : heldEvents) {
            send(event);
        }
        heldEvents.clear();
    }

    private static void sendFirstSession() {
        firstSessionCallbackParameters = new LinkedHashMap<>(globalCallbackParameters);
        Log.i(TAG, "first session sent");
    }

    private static void send(AdjustEvent event) {
        event.addGlobalCallbackParameters(globalCallbackParameters);
        Log.i(TAG, "event tracked: " + event.getEventToken()
                + (event.getRevenue() == null ? "" : " revenue " + event.getRevenue() + " " + event.getCurrency()));
        trackedEvents.add(event);
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    /** True while the first-session delay holds the first session and events back. */
    public static synchronized boolean isFirstSessionDelayed() {
        return delaying;
    }

    /** The global callback parameters the first session went with; null until it is sent. */
    public static synchronized Map<String, String> getFirstSessionCallbackParameters() {
        return firstSessionCallbackParameters == null ? null : Collections.unmodifiableMap(firstSessionCallbackParameters);
    }

    public static synchronized Map<String, String> getGlobalCallbackParameters() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(globalCallbackParameters));
    }

    public static synchronized List<AdjustEvent> getHeldEvents() {
        return Collections.unmodifiableList(new ArrayList<>(heldEvents));
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** Test hook: back to an uninitialised SDK with nothing recorded. */
    public static synchronized void reset() {
        config = null;
        delaying = false;
        firstSessionCallbackParameters = null;
        globalCallbackParameters.clear();
        heldEvents.clear();
        trackedEvents.clear();
    }
}

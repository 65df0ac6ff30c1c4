// Stand-in for the Adjust SDK event (com.adjust.sdk.AdjustEvent): token, revenue and currency, and
// the callback parameters it carries once tracked (the global ones are added then).
package com.adjust.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getEventToken() {
        return eventToken;
    }

    /** Null when no revenue was set. */
    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public synchronized Map<String, String> getCallbackParameters() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(callbackParameters));
    }

    synchronized void addGlobalCallbackParameters(Map<String, String> global) {
        for (Map.Entry<String, String> e : global.entrySet()) {
            callbackParameters.putIfAbsent(e.getKey(), e.getValue());
        }
    }
}

// Stand-in for the Braze Android SDK user (com.braze.BrazeUser): keeps the id, custom attributes,
// aliases and country it is given in memory; tests read them through getters.
package com.braze;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BrazeUser {
    private static final String TAG = "Braze";
    private final String userId;
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();
    private final Map<String, String> aliases = new LinkedHashMap<>();
    private String country;

    BrazeUser(String userId) {
        this.userId = userId;
    }

    /** The external user id, or null for the anonymous user. */
    public String getUserId() {
        return userId;
    }

    public synchronized boolean setCustomUserAttribute(String key, String value) {
        Log.i(TAG, "setCustomUserAttribute: " + key + "=" + value);
        customAttributes.put(key, value);
        return true;
    }

    public synchronized boolean setCustomUserAttribute(String key, boolean value) {
        Log.i(TAG, "setCustomUserAttribute: " + key + "=" + value);
        customAttributes.put(key, value);
        return true;
    }

    public synchronized boolean addAlias(String alias, String label) {
        Log.i(TAG, "addAlias: " + label + "=" + alias);
        aliases.put(alias, label);
        return true;
    }

    public synchronized boolean setCountry(String country) {
        Log.i(TAG, "setCountry: " + country);
        this.country = country;
        return true;
    }

    public synchronized Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(customAttributes));
    }

    /** Aliases as alias -> label. */
    public synchronized Map<String, String> getAliases() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(aliases));
    }

    public synchronized String getCountry() {
        return country;
    }
}

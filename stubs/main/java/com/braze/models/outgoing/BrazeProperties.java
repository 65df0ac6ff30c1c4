// Stand-in for the Braze Android SDK event properties (com.braze.models.outgoing.BrazeProperties):
// keeps a copy of the JSON object it is given.
package com.braze.models.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

public class BrazeProperties {
    private final JSONObject properties;

    public BrazeProperties(JSONObject properties) {
        JSONObject copy;
        try {
            copy = properties == null ? new JSONObject() : new JSONObject(properties.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        this.properties = copy;
    }

    public JSONObject getJsonObject() {
        return properties;
    }
}

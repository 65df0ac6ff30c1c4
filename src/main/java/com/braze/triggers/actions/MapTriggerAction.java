/*
 * Abstract trigger action built from a JSON object: the object goes to the g_2 constructor first,
 * then values starts as an empty map that keeps insertion order.
 */
package com.braze.triggers.actions;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public abstract class MapTriggerAction extends g_2 {
    public HashMap values;

    public MapTriggerAction(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");

        this.values = new LinkedHashMap();
    }
}

package com.braze.triggers.actions;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import t3.q_2;

public abstract class MapTriggerAction extends g_2 {
    public HashMap values;

    public MapTriggerAction(JSONObject json) throws JSONException {
        super(json);
        q_2.e(json, "json");

        this.values = new LinkedHashMap();
    }
}

/*
 * Forwards named analytics events, optionally with properties turned into a JSONObject, to the
 * ThinkingData instance; each call is silently dropped while that instance has not yet been
 * created.
 */
package com.duoyou.develop.utils.thinkingdata;

import org.json.JSONObject;

import java.util.Map;

public class ThinkingDataEvent {

    public static void eventTrack(String event) {
        if (ThinkingDataUtil.getInstance().sdk == null) return;
        ThinkingDataUtil.getInstance().sdk.track(event);
    }

    public static void eventTrack(String event, Map<String, ?> properties) {
        if (ThinkingDataUtil.getInstance().sdk == null) return;
        ThinkingDataUtil.getInstance().sdk.track(event, new JSONObject(properties));
    }
}

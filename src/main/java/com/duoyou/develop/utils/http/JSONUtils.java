package com.duoyou.develop.utils.http;

import com.blankj.utilcode.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class JSONUtils {

    /**
     * The object the text holds; an empty one when it is null or not a JSON object.
     */
    public static JSONObject formatJSONObject(String json) {
        if (json == null) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The object under key; an empty one when there is none.
     */
    public static JSONObject Getobject(JSONObject object, String key) {
        JSONObject value = object.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    /**
     * The "data" object of a whole reply {status_code, message, data}.
     */
    public static JSONObject formatJSONObjectWithData(String body) {
        return Getobject(formatJSONObject(body), "data");
    }

    public static <T> T fromJson(String json, Type type) {
        return GsonUtils.fromJson(json, type);
    }
}

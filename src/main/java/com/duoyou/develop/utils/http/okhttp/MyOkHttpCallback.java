package com.duoyou.develop.utils.http.okhttp;

import org.json.JSONObject;

/**
 * Hands on the whole reply {status_code, message, data}.
 */
public abstract class MyOkHttpCallback extends OkHttpCallback {

    @Override
    String result(String body, JSONObject reply) {
        return body;
    }
}

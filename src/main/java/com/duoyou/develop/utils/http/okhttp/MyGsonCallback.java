package com.duoyou.develop.utils.http.okhttp;

import org.json.JSONObject;

/**
 * Hands on the reply's data as JSON text; built with false it shows no error toast.
 */
public abstract class MyGsonCallback extends OkHttpCallback {

    public MyGsonCallback() {
    }

    public MyGsonCallback(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    String result(String body, JSONObject reply) {
        Object data = reply.opt("data");
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }
}

package com.duoyou.develop.utils.http.okhttp;

import android.util.Log;

import com.duoyou.develop.utils.eventbus.EventBusUtils;
import com.duoyou.develop.utils.eventbus.LoginEvent;
import com.duoyou.develop.view.ToastHelper;
import com.lanvilin.duoyou.entity.user.UserInfo;

import org.json.JSONObject;

/**
 * Callback of one request, called on the main thread: onSuccessNoCode for status_code 200, else
 * onFailure (401 first logs the user out), onFailureNoCode when the server could not be reached or
 * its reply not read; onTaskFinish always comes last.
 */
public abstract class OkHttpCallback {

    boolean showToast = true;

    public abstract void onSuccessNoCode(String result);

    public void onFailure(String code, String message) {
        if (showToast && message != null && !message.isEmpty()) ToastHelper.showShort(message);
    }

    public void onFailureNoCode() {
        if (showToast) ToastHelper.showShort("网络连接失败，请稍后重试");
    }

    public void onTaskFinish() {
    }

    /**
     * What onSuccessNoCode receives from a successful reply.
     */
    abstract String result(String body, JSONObject reply);

    final void deliver(String body) {
        try {
            JSONObject reply;
            try {
                reply = new JSONObject(body);
            } catch (Exception e) {
                onFailureNoCode();
                return;
            }
            int code = reply.optInt("status_code", -1);
            if (code == 200) {
                try {
                    onSuccessNoCode(result(body, reply));
                } catch (RuntimeException e) {
                    Log.e("OkRequest", "unreadable reply: " + body, e);
                    onFailureNoCode();
                }
                return;
            }
            if (code == 401) {
                UserInfo.getInstance().logout();
                EventBusUtils.post(new LoginEvent(false));
            }
            onFailure(String.valueOf(code), reply.optString("message"));
        } finally {
            onTaskFinish();
        }
    }
}

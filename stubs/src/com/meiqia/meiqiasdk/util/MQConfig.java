// Stand-in for the MeiQia customer-chat SDK's MQConfig (SDK not served here): init succeeds with a new client id.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

public class MQConfig {
    public static void init(Context context, String appKey, OnInitCallback callback) {
        String clientId = UUID.randomUUID().toString();
        if (MQManager.isDebugMode()) Log.i("MQConfig", "init " + appKey + " client " + clientId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(clientId));
    }
}

/*
 * Sets up the MeiQia customer-service SDK and opens its chat screen with the logged-in user's
 * profile and payment status attached. init configures the SDK with the given app key and only
 * logs the result. setClientInfo reads the UserInfo singleton, builds the client fields and starts
 * the chat activity.
 */
package com.lanvilin.duoyou.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvilin.duoyou.entity.user.UserInfo;
import com.duoyou.develop.utils.AppInfoUtils;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;

public class MeiQiaSdkUtils {
    public static void init(Context context, String app_key) {
        // Debug mode mirrors the build's debug flag and is set before MQConfig.init runs.
        MQManager.setDebugMode(AppInfoUtils.isDebug());
        MQConfig.init(context, app_key, new OnInitCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("MeiQiaSdkUtils", "init success");
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e("MeiQiaSdkUtils", "init onFailure");
            }
        });
    }

    /**
     * isPay must be non-null, because comparing it with 0 unboxes it and null throws
     * NullPointerException. A value of 0 means unpaid; any other value means paid.
     */
    public static void setClientInfo(Context context,String allPay,Integer isPay) {
        // Values are built by string concatenation, so a null avatar or mobile becomes the text
        // "null" instead of failing.
        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("name", "UID:" + UserInfo.getInstance().getUid());
        clientInfo.put("avatar", "" + UserInfo.getInstance().getHeaderpic());
        clientInfo.put("tel", "" + UserInfo.getInstance().getMobile());
        clientInfo.put("uid", "" + UserInfo.getInstance().getUid());
        clientInfo.put("weibo", isPay == 0 ? "未付费" : "已付费");
        clientInfo.put("comment", allPay + "元");
        Log.e("MeiQiaSdkUtils", "" + UserInfo.getInstance().getUid());
        // The second map repeats the same fields, with the paid test written as isPay != 0, and
        // gives the same result: for example, isPay 3 and allPay "12.5" give 已付费 and 12.5元 in both
        // maps.
        HashMap<String, String> clientInfoWithLable = new HashMap<>();
        clientInfoWithLable.put("name", "UID:" + UserInfo.getInstance().getUid());
        clientInfoWithLable.put("avatar", "" + UserInfo.getInstance().getHeaderpic());
        clientInfoWithLable.put("tel", "" + UserInfo.getInstance().getMobile());
        clientInfoWithLable.put("uid", "" + UserInfo.getInstance().getUid());
        clientInfoWithLable.put("weibo", isPay != 0 ? "已付费" : "未付费");
        clientInfoWithLable.put("comment", allPay + "元");

        Intent intent = new MQIntentBuilder(context).setClientInfo(clientInfo).updateClientInfo(clientInfoWithLable).build();
        context.startActivity(intent);
    }
}

// Stand-in for the MeiQia customer-chat SDK's MQIntentBuilder (SDK not served here): opens the stand-in chat screen with the client info.
package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQIntentBuilder {
    private final Context context;
    private final HashMap<String, String> clientInfo = new HashMap<>();

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> info) {
        clientInfo.putAll(info);
        return this;
    }

    /**
     * This merges exactly as setClientInfo does here, but in MeiQia's SDK only updateClientInfo
     * overwrites info that a client already has.
     */
    public MQIntentBuilder updateClientInfo(HashMap<String, String> info) {
        clientInfo.putAll(info);
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, MQConversationActivity.class);
        intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, clientInfo);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

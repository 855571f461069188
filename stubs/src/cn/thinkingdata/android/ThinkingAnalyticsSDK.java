// Stand-in for the ThinkingData analytics SDK (not served here): logs the account and the tracked events instead of uploading them.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private String accountId;

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public void login(String accountId) {
        this.accountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public void logout() {
        Log.i(TAG, "logout " + accountId);
        accountId = null;
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    /**
     * Only writes the event to the log. The real SDK records it and uploads it to serverUrl, which
     * this stub ignores.
     */
    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties + " account " + accountId);
    }
}

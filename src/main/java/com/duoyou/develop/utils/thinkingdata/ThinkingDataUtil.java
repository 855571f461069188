package com.duoyou.develop.utils.thinkingdata;

import com.duoyou.develop.application.DyApplication;
import com.lanvilin.duoyou.entity.user.UserInfo;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * The ThinkingData analytics instance. It exists only after {@link #init()}, which the app calls
 * once the user has agreed to the privacy terms; before that nothing is recorded.
 */
public class ThinkingDataUtil {

    private static final String APP_ID = "YOUR_THINKINGDATA_APP_ID";
    private static final String SERVER_URL = "YOUR_THINKINGDATA_SERVER_URL";
    private static final ThinkingDataUtil INSTANCE = new ThinkingDataUtil();

    ThinkingAnalyticsSDK sdk;

    public static ThinkingDataUtil getInstance() {
        return INSTANCE;
    }

    public void init() {
        sdk = ThinkingAnalyticsSDK.sharedInstance(DyApplication.app, APP_ID, SERVER_URL);
    }

    /**
     * Ties the events to the logged-in user, or drops the account after a logout.
     */
    public void loginOrOut() {
        if (sdk == null) return;
        UserInfo user = UserInfo.getInstance();
        if (user.isLogin()) {
            sdk.login(String.valueOf(user.getUid()));
        } else {
            sdk.logout();
        }
    }
}

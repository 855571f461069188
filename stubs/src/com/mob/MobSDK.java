// Stand-in for MobTech's MobSDK (SDK not served here): records the user's privacy-policy grant.
package com.mob;

import com.mob.secverify.OperationCallback;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}

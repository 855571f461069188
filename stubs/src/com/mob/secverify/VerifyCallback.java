// Stand-in for MobTech SecVerify's one-tap login callback (SDK not served here).
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

public interface VerifyCallback {
    void onOtherLogin();

    void onUserCanceled();

    void onComplete(VerifyResult result);

    void onFailure(VerifyException e);
}

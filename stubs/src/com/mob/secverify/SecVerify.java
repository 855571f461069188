// Stand-in for MobTech SecVerify one-tap login (SDK not served here): no SIM here, so verify completes with fresh random tokens.
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

import java.util.Random;
import java.util.UUID;

public class SecVerify {
    private static final String[] OPERATORS = {"CMCC", "CUCC", "CTCC"};
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setUiSettings(UiSettings settings) {
        if (debugMode) Log.i("SecVerify", "ui settings " + settings);
    }

    public static void preVerify(OperationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobSDK.isPolicyGranted()) callback.onComplete(null);
            else callback.onFailure(new VerifyException("privacy policy not granted"));
        });
    }

    /**
     * Completes with no login page and no carrier, using random tokens and operator, so
     * onOtherLogin and onUserCanceled never fire; the SDK shows its one-tap page and gets tokens
     * from the carrier.
     */
    public static void verify(VerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!MobSDK.isPolicyGranted()) {
                callback.onFailure(new VerifyException("privacy policy not granted"));
                return;
            }
            String operator = OPERATORS[new Random().nextInt(OPERATORS.length)];
            callback.onComplete(new VerifyResult(randomToken(), randomToken(), operator));
        });
    }

    public static void finishOAuthPage() {
        if (debugMode) Log.i("SecVerify", "auth page closed");
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

// Stand-in for MobTech SecVerify's failure (SDK not served here).
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }
}

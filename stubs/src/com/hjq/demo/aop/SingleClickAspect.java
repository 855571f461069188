// Stand-in for the AndroidProject template's SingleClickAspect (not served here): drops a repeat call of a @SingleClick method with the same arguments within a second.
package com.hjq.demo.aop;

import android.os.SystemClock;
import android.util.Log;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.util.Arrays;

@Aspect
public class SingleClickAspect {
    private static final long INTERVAL_MS = 1000;
    private long lastTime;
    private String lastTag;

    @Around("execution(@com.hjq.demo.aop.SingleClick * *(..))")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        String tag = joinPoint.getSignature().toLongString() + Arrays.toString(joinPoint.getArgs());
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < INTERVAL_MS && tag.equals(lastTag)) {
            Log.i("SingleClick", "dropped a repeat click: " + tag);
            return;
        }
        lastTime = now;
        lastTag = tag;
        joinPoint.proceed();
    }
}

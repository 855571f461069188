// Stand-in for the AndroidProject template's PermissionsAspect (not served here): asks for a @Permissions method's permissions and runs it once all are granted.
package com.hjq.demo.aop;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.permissions.XXPermissions;
import com.lanvilin.duoyou.aop.PermissionCallback;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.util.List;

@Aspect
public class PermissionsAspect {
    @Around("execution(@com.hjq.demo.aop.Permissions * *(..)) && @annotation(permissions)")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e("Permissions", "no live activity to ask for " + String.join(", ", permissions.value()));
            return;
        }
        XXPermissions.with(activity).permission(permissions.value()).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                if (!all) return;
                try {
                    joinPoint.proceed();
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}

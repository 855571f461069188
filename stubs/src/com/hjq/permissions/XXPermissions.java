// Stand-in for XXPermissions (library not served here): asks through the activity's result registry and reports granted or denied.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private final Map<String, Boolean> results = new LinkedHashMap<>();

    private XXPermissions(Activity activity) {
        this.activity = (ComponentActivity) activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        Collections.addAll(permissions, names);
        return this;
    }

    /**
     * Every name except REQUEST_INSTALL_PACKAGES goes to the system runtime dialog here,
     * SYSTEM_ALERT_WINDOW, WRITE_SETTINGS, MANAGE_EXTERNAL_STORAGE and NOTIFICATION_SERVICE
     * included; the library opens the matching settings page for such special permissions instead.
     */
    public void request(OnPermissionCallback callback) {
        List<String> runtime = new ArrayList<>();
        for (String p : permissions) {
            results.put(p, isGranted(p));
            if (!results.get(p) && !Permission.REQUEST_INSTALL_PACKAGES.equals(p)) runtime.add(p);
        }
        if (runtime.isEmpty()) {
            requestInstall(callback);
            return;
        }
        launch(new ActivityResultContracts.RequestMultiplePermissions(), runtime.toArray(new String[0]), granted -> {
            results.putAll(granted);
            requestInstall(callback);
        });
    }

    private void requestInstall(OnPermissionCallback callback) {
        if (!Boolean.FALSE.equals(results.get(Permission.REQUEST_INSTALL_PACKAGES))) {
            report(callback);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        launch(new ActivityResultContracts.StartActivityForResult(), intent, result -> {
            results.put(Permission.REQUEST_INSTALL_PACKAGES, isGranted(Permission.REQUEST_INSTALL_PACKAGES));
            report(callback);
        });
    }

    private <I, O> void launch(ActivityResultContract<I, O> contract, I input, ActivityResultCallback<O> then) {
        List<ActivityResultLauncher<I>> launcher = new ArrayList<>(1);
        launcher.add(activity.getActivityResultRegistry().register("XXPermissions#" + nextKey.getAndIncrement(), contract, result -> {
            launcher.get(0).unregister();
            then.onActivityResult(result);
        }));
        launcher.get(0).launch(input);
    }

    private void report(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (Map.Entry<String, Boolean> e : results.entrySet()) {
            if (e.getValue()) {
                granted.add(e.getKey());
            } else {
                denied.add(e.getKey());
                never |= !Permission.REQUEST_INSTALL_PACKAGES.equals(e.getKey())
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, e.getKey());
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        callback.onDenied(denied, never);
        if (!granted.isEmpty()) callback.onGranted(granted, false);
    }

    private boolean isGranted(String permission) {
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permissions list is ignored and the app details page always opens, while the library
     * picks a settings page that suits the permissions it is given.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }
}

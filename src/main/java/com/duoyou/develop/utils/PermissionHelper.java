/*
 * Reports whether the storage permissions in PERMISSIONS are granted, without requesting any.
 */
package com.duoyou.develop.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Whether the storage permissions the app asks for have been granted.
     */
    public static boolean hasPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            // Returns false at the first permission not granted, so true means both in the array
            // are granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

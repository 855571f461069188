/*
 * Shows short or long toasts through the application context, so callers need no Activity of their
 * own.
 */
package com.duoyou.develop.view;

import android.widget.Toast;

import com.duoyou.develop.application.DyApplication;

public class ToastHelper {

    public static void showShort(String msg) {
        Toast.makeText(DyApplication.app, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(DyApplication.app, msg, Toast.LENGTH_LONG).show();
    }
}

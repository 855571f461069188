/*
 * Opens WebViewActivity on a url from any Context.
 */
package com.duoyou.develop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duoyou.develop.ui.WebViewActivity;

public class PageJumpUtils {

    /**
     * Opens the url in the app's web page.
     */
    public static void jumpByUrl(Context context, String url) {
        if (context == null) return;
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", url);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

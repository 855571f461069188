// Stand-in for the MSA device identifier (OAID) service (not served here): a random OAID made once per install and kept in preferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        String id = isGetOAID ? oaid : "";
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, () -> id));
        return 1008614; // the service's "result comes through the listener"
    }
}

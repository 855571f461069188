/*
 * Asks the MdidSdkHelper library for device identifiers and passes the OAID to a callback.
 * getDeviceIds starts the SDK with this object as listener, and the SDK later answers through
 * OnSupport.
 */
package com.duoyou.develop.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Reads the device's OAID through the device identifier service.
 */
public class MiitHelper implements IIdentifierListener {

    private final AppIdsUpdater mCallback;

    public MiitHelper(AppIdsUpdater callback) {
        mCallback = callback;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Nothing is reported when the SDK gives no IdSupplier or no callback was set; isSupport
        // is not checked.
        if (supplier != null && mCallback != null) {
            mCallback.onIdsValid(supplier.getOAID());
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }
}

/*
 * A loading dialog using the base loading layout and style; the one-argument form lets the back
 * key cancel it, and a touch outside never does.
 */
package com.duoyou.develop.view;

import android.app.Dialog;
import android.content.Context;

import com.duoyou.develop.R;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.BaseLoadingDialog);
        setContentView(R.layout.base_loading_dialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}

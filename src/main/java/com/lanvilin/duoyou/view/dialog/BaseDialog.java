/*
 * A themed AppCompatDialog that reports its own lifecycle and fans one platform dismiss callback
 * out to a list of listeners. Its generic Builder keeps window settings in fields until create()
 * builds the dialog. The builder's content view must be set first, since findViewById and create()
 * read it. After create(), the animation, dim, cancel, gravity and dismiss-listener setters also
 * apply to the live dialog, and show() creates the dialog on first use.
 */
package com.lanvilin.duoyou.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lanvilin.duoyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that is also a LifecycleOwner: started while showing, stopped once dismissed, so it
 * can be shown again. Built through {@link Builder}.
 */
public class BaseDialog extends AppCompatDialog implements LifecycleOwner, DialogInterface.OnDismissListener {

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context, R.style.AppDialogTheme);
        // The dialog is its own platform dismiss listener. Further listeners go through
        // addOnDismissListener; a setOnDismissListener call would replace this one and stop that
        // list.
        super.setOnDismissListener(this);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // START and RESUME are sent together, so observers see a shown dialog as resumed.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // PAUSE and STOP mirror onStart in reverse. No ON_DESTROY is sent here, so the registry
        // rests at CREATED and returns to RESUMED if the dialog is shown again.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Iterating a copy lets a listener add another listener during dispatch without a
        // ConcurrentModificationException; the added one is first called on the next dismissal.
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(this);
        }
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    /**
     * Collects the content view and window settings; create() builds the dialog, show() builds it
     * when needed and shows it. Settings changed after create() apply to the live dialog.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context context;
        private BaseDialog dialog;
        private View contentView;
        /**
         * Defaults until a setter changes them: the platform dialog animation, centred, cancelable
         * by back and by outside touch, and dimmed behind.
         */
        private int animStyle = android.R.style.Animation_Dialog;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean backgroundDimEnabled = true;
        /**
         * Listeners kept here are added to every dialog that create() builds; those added after
         * create() also go straight to the live one.
         */
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The layout's root width and height become the window's size.
         */
        public B setContentView(@LayoutRes int id) {
            // The throwaway FrameLayout only supplies layout params, so the root keeps its XML
            // width and height for create() to read. Without a parent the params would be null and
            // create() would fail.
            contentView = LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            return (B) this;
        }

        /**
         * 0 means no animation.
         */
        public B setAnimStyle(int id) {
            animStyle = id;
            if (dialog != null) dialog.getWindow().setWindowAnimations(id);
            return (B) this;
        }

        public B setBackgroundDimEnabled(boolean enabled) {
            backgroundDimEnabled = enabled;
            if (dialog != null) applyDim(dialog.getWindow());
            return (B) this;
        }

        public B setCancelable(boolean flag) {
            cancelable = flag;
            if (dialog != null) dialog.setCancelable(flag);
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            if (dialog != null) dialog.setCanceledOnTouchOutside(cancel);
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            if (dialog != null) dialog.getWindow().setGravity(gravity);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            dismissListeners.add(listener);
            if (dialog != null) dialog.addOnDismissListener(listener);
            return (B) this;
        }

        /**
         * Routes clicks on the given views (null ones are skipped) to {@link #onClick(View)}.
         */
        public void setOnClickListener(View... views) {
            // Null views are skipped, so findViewById results for ids absent from the layout can
            // be passed directly.
            for (View view : views) {
                if (view != null) view.setOnClickListener(this);
            }
        }

        public <V extends View> B setOnClickListener(@IdRes int id, OnClickListener<V> listener) {
            // The lambda reads the dialog field at click time, so a click before create() passes a
            // null dialog. An id missing from the content view throws here.
            findViewById(id).setOnClickListener(v -> listener.onClick(dialog, (V) v));
            return (B) this;
        }

        /**
         * Does nothing here; subclasses that pass views to setOnClickListener(View...) override
         * it, as AddressDialog.Builder does.
         */
        @Override
        public void onClick(View view) {
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return contentView.findViewById(id);
        }

        public BaseDialog create() {
            // Each call builds a new BaseDialog and replaces the field, so setters and dismiss()
            // act only on the newest one.
            dialog = new BaseDialog(context);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // The window takes the root's size, e.g. a MATCH_PARENT width and WRAP_CONTENT height
            // give a full-width strip sized to its content.
            window.setLayout(params.width, params.height);
            window.setGravity(gravity);
            window.setWindowAnimations(animStyle);
            applyDim(window);
            for (OnDismissListener listener : dismissListeners) {
                dialog.addOnDismissListener(listener);
            }
            return dialog;
        }

        private void applyDim(Window window) {
            // Dim is added or cleared explicitly, so a later setBackgroundDimEnabled(false) also
            // removes it from a live window.
            if (backgroundDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        public BaseDialog show() {
            // Only the first show() creates the dialog; later calls show the same one again.
            if (dialog == null) create();
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            // Before create() there is nothing to dismiss, and the call does nothing.
            if (dialog != null) dialog.dismiss();
        }

        public Context getContext() {
            return context;
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(@StringRes int id) {
            return context.getString(id);
        }

        public <S> S getSystemService(@NonNull Class<S> serviceClass) {
            return context.getSystemService(serviceClass);
        }

        public BaseDialog getDialog() {
            // Null until create() has run.
            return dialog;
        }
    }
}

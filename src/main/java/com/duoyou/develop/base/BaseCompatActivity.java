package com.duoyou.develop.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.duoyou.develop.R;
import com.duoyou.develop.utils.eventbus.EventBusUtils;
import com.duoyou.develop.utils.eventbus.LoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A screen: the layout of getLayoutId() under a title bar (shown when title() is not null) and
 * over a hidden network-error page; then initView, initData and initListener run. login(boolean)
 * is told of every LoginEvent.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

    private static final long DOUBLE_CLICK_TIME = 500;
    private static long sLastClickTime;

    /**
     * The error page's retry button.
     */
    protected TextView refreshTv;
    private View mRootView;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public String title() {
        return null;
    }

    public void login(boolean isLogin) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = inflateBase(this, getLayoutId(), title());
        setContentView(mRootView);
        refreshTv = findViewById(R.id.base_refresh_tv);
        EventBusUtils.register(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unRegister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        login(event.isLogin());
    }

    /**
     * base_activity.xml with layoutId in its content frame and the title bar set up for title.
     */
    static View inflateBase(Activity activity, int layoutId, String title) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View root = inflater.inflate(R.layout.base_activity, null);
        ViewGroup content = root.findViewById(R.id.base_content);
        content.addView(inflater.inflate(layoutId, content, false), 0);
        if (title != null) {
            root.findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.base_title)).setText(title);
            root.findViewById(R.id.base_back).setOnClickListener(v -> activity.onBackPressed());
        }
        return root;
    }

    public Activity getActivity() {
        return this;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setOnClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setText(TextView textView, CharSequence text) {
        textView.setText(text == null ? "" : text);
    }

    public void setText(@IdRes int viewId, CharSequence text) {
        setText((TextView) findViewById(viewId), text);
    }

    /**
     * True for a tap that follows the last one within half a second.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean isDouble = now - sLastClickTime < DOUBLE_CLICK_TIME;
        sLastClickTime = now;
        return isDouble;
    }

    public void hideErrorPage() {
        findViewById(R.id.base_error_page).setVisibility(View.GONE);
    }
}

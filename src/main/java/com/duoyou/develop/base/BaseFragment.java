/*
 * Base for the app's fragments. onCreateView inflates getLayoutId() and keeps the root, and
 * onViewCreated registers with EventBus and then runs initView, initData and initListener in that
 * order. Registration lasts until onDestroyView, so a LoginEvent reaches login only while the view
 * exists.
 */
package com.duoyou.develop.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.duoyou.develop.utils.eventbus.EventBusUtils;
import com.duoyou.develop.utils.eventbus.LoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page: the layout of getLayoutId(), then initView, initData and initListener. While its view
 * exists it gets events; login(boolean) is told of every LoginEvent. A tab host calls
 * onTabSelect and onTabUnSelect.
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public void login(boolean isLogin) {
    }

    public void onTabSelect(int position) {
    }

    public void onTabUnSelect(int position) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is passed only for layout params; false leaves attaching to the fragment
        // manager.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBusUtils registers only classes with a @Subscribe method, and onLoginEvent below
        // gives every subclass one, so every fragment is registered here.
        EventBusUtils.register(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        // This pairs with the register in onViewCreated, so a view recreated from the back stack
        // registers again.
        EventBusUtils.unRegister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        login(event.isLogin());
    }

    /**
     * Searches the root kept by onCreateView; before that has run mRootView is null and this
     * throws NullPointerException.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }
}

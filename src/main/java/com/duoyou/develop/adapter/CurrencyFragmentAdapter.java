/*
 * Serves the given list of page fragments to a view pager. FragmentPagerAdapter asks getCount for
 * the number of pages, getItem for each page's fragment and getPageTitle for the tab label, which
 * comes from that fragment's arguments.
 */
package com.duoyou.develop.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.duoyou.develop.base.BaseFragment;

import java.util.List;

/**
 * Pages of fragments; a page's title, read by the tab bar, is the "title" argument its fragment
 * was made with.
 */
public class CurrencyFragmentAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> mFragments;

    public CurrencyFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed
        // state; the pages next to it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Bundle args = mFragments.get(position).getArguments();
        // A fragment made without arguments, or without a "title" string, gets an empty title.
        return args == null ? "" : args.getString("title", "");
    }
}

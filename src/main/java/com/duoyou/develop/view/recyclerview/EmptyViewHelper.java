/*
 * Builds a fresh placeholder view on each initEmptyView call from the stored text, icon and
 * background colour, for a list such as EmptyWrapper to show when it has no rows.
 */
package com.duoyou.develop.view.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.duoyou.develop.R;

/**
 * Builds the view a list shows while it has no rows: an icon over a line of text.
 */
public class EmptyViewHelper {

    private final Context mContext;
    private String mText;
    private int mIcon;
    private int mBackgroundColor = Color.TRANSPARENT;

    public EmptyViewHelper(Context context) {
        mContext = context;
    }

    public void setOtherEmptyView(String text, @DrawableRes int icon) {
        mText = text;
        mIcon = icon;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public View initEmptyView() {
        // Inflated without a parent, so the root's layout params are dropped; EmptyWrapper sets
        // its own.
        View view = LayoutInflater.from(mContext).inflate(R.layout.base_empty_view, null);
        view.setBackgroundColor(mBackgroundColor);
        // A null text keeps whatever text the layout has.
        if (mText != null) ((TextView) view.findViewById(R.id.base_empty_text)).setText(mText);
        ImageView icon = view.findViewById(R.id.base_empty_icon);
        // Icon 0 means none was set, so the image is hidden instead of left blank.
        if (mIcon != 0) {
            icon.setImageResource(mIcon);
        } else {
            icon.setVisibility(View.GONE);
        }
        return view;
    }
}

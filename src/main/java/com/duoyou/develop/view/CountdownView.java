package com.duoyou.develop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.duoyou.develop.R;

/**
 * The send-code button: {@link #start()} shows the seconds left for 60 s, during which it cannot
 * be tapped, then it shows its text again.
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    private static final int TOTAL_SECOND = 60;

    private CharSequence mText;
    private int mSecond;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (mSecond == 0) mText = getText();
        removeCallbacks(this);
        mSecond = TOTAL_SECOND;
        setEnabled(false);
        run();
    }

    @Override
    public void run() {
        if (mSecond == 0) {
            setText(mText);
            setEnabled(true);
            return;
        }
        setText(getContext().getString(R.string.base_countdown, mSecond--));
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}

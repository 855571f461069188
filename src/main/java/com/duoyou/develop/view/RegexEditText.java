package com.duoyou.develop.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

/**
 * A mobile number field: input that would not fit the pattern, a "1" then up to ten digits, is
 * refused.
 */
public class RegexEditText extends AppCompatEditText implements InputFilter {

    private static final Pattern MOBILE = Pattern.compile("1\\d{0,10}");

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{this});
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return text.isEmpty() || MOBILE.matcher(text).matches() ? null : "";
    }
}

package com.taltetro.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a field hold only a non-negative number with at most two decimals, e.g. "12", "12." or
 * "12.50": an edit that would give anything else (a letter, a second point, a third decimal, a
 * minus sign) is refused and the text stays as it was.
 */
public class NumberInputFilter implements InputFilter {

    private static final Pattern NUMBER = Pattern.compile("\\d*(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (NUMBER.matcher(result).matches()) {
            return null;
        }
        // Refuses the inserted text; a refused deletion keeps the removed text.
        return dest.subSequence(dstart, dend);
    }
}

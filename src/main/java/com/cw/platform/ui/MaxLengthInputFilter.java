/*
 * Caps a text field at maxLength characters by trimming each insertion to the room left once the
 * replaced range is removed, never splitting a surrogate pair.
 */
package com.cw.platform.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {
    private int maxLength; 

    public MaxLengthInputFilter(int maxLength) {
        this.maxLength = maxLength; 
    }
 
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left, for example maxLength 11 with 10 chars in dest and 2 being replaced gives 11
        // - (10 - 2) = 3.
        int length = maxLength - (dest.length() - (dend - dstart));
        if (length <= 0) {
            return "";
        } else if (length >= end - start) {
            return null;
        } else {
            int keep = length + start;
            // 不截断代理对
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}

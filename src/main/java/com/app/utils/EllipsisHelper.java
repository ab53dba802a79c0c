/*
 * Cuts text to its first value characters and appends an ellipsis; null, empty or shorter text is
 * returned unchanged.
 */
package com.app.utils;

import android.text.TextUtils;

public class EllipsisHelper {
    public static String ellipsize(int value, String text) {
        String out;
        if (TextUtils.isEmpty(text) == true)
            return text;
        if (text.length() < value)
            return text;
        out = text.substring(0, value) + "\u2026";
        return out;
    }
}

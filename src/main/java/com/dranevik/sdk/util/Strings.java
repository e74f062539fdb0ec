package com.dranevik.sdk.util;

import android.text.TextUtils;

public class Strings {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String checkable) {
        return TextUtils.isEmpty(checkable);
    }

    public static boolean notEmpty(String checkable) {
        return !isEmpty(checkable);
    }

    /**
     * Null-safe: two nulls are equal, a null and a string are not.
     */
    public static boolean equals(String first, String second) {
        return TextUtils.equals(first, second);
    }
}

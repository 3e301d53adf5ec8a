package com.github.soltalia.nyp_eas.utils;

public class StringUtils {
    /**
     * A string of only spaces is not empty, so it returns false.
     */
    public static boolean stringIsNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

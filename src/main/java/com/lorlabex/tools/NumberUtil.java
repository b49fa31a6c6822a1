package com.lorlabex.tools;

public final class NumberUtil {

    /**
     * 0 for null, "null" or any text that is not a whole number.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

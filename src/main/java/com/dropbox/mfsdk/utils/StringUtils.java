/*
 * True for null or zero-length text; whitespace alone counts as content.
 */
package com.dropbox.mfsdk.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

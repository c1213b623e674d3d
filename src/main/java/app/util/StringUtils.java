/*
 * Small helpers that build log and message strings, either by concatenation or by appending to a
 * StringBuilder.
 */
package app.util;

import java.io.File;

public class StringUtils {
    public static String appendInt(String str, int num) {
        return str + num;
    }

    public static String appendLong(String str, long num) {
        return str + num;
    }

    public static String concatWithFile(String str, File file, String str2) {
        return str + file + str2;
    }

    public static String appendBoth(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Returns the builder rather than a string, so callers can chain append calls and finish with
     * toString.
     */
    public static StringBuilder startBuilder(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }

    /**
     * Appends d, then str, then str2, and returns nothing, so the caller reads the result from the
     * builder.
     */
    public static void appendDouble(StringBuilder sb, double d, String str, String str2) {
        sb.append(d);
        sb.append(str);
        sb.append(str2);
    }
}

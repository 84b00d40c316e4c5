/*
 * Turns text into its UTF-8 bytes carried one byte per char, the form PrintCmd.JNAByteToString
 * produces.
 */
package com.alrilor.print.MSPrinter;

import java.nio.charset.StandardCharsets;

public class UtilsTools {

    /**
     * 把字符串转成 UTF-8 字节，每字节一个字符（与 PrintCmd.JNAByteToString 的形式相同）
     */
    public static String unicodeToUtf8(String str) {
        // For example "é" becomes the bytes C3 A9 and so the two chars U+00C3 U+00A9; length()
        // gives the UTF-8 byte count, 2.
        return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }
}

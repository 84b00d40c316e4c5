/*
 * Formats bytes as upper-case hex, either packed together or spaced with 16 bytes per line; a null
 * array gives the text "null".
 */
package com.alrilor.driver.utils;

/**
 * 十六进制转换工具
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转十六进制字符串，如 {0x02, 0x1A} -> "021A"
     */
    public static String toHexString(byte[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array) {
            // Java bytes are signed, so the shift sign-extends; masking with 0x0F keeps only the
            // nibble. For example (byte)0x9C is -100, and -100 >> 4 = -7, which masked gives 9, so
            // the output is "9C".
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 字节数组转带空格的十六进制字符串，每行 16 字节，如 "02 1A"
     */
    public static String dumpHexString(byte[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(array.length * 3);
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                // A separator goes before every byte except the first. It is a newline at indices
                // 16, 32 and so on, so each line holds 16 bytes.
                sb.append(i % 16 == 0 ? '\n' : ' ');
            }
            sb.append(HEX_DIGITS[(array[i] >> 4) & 0x0F]).append(HEX_DIGITS[array[i] & 0x0F]);
        }
        return sb.toString();
    }
}

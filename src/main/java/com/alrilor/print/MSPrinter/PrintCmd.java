package com.alrilor.print.MSPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 打印机指令（ESC/POS）
 */
public class PrintCmd {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * 一维码类型 0-10：UPC-A, UPC-E, EAN13, JAN13, EAN8, JAN8, CODE39, ITF, CODABAR, CODE93, CODE128
     */
    private static final byte[] BARCODE_SYSTEMS = {65, 66, 67, 67, 68, 68, 69, 70, 71, 72, 73};
    private static final int CODE128 = 10;

    /**
     * 字库模式：0 使用打印机汉字字库，1 不使用。随后的文本指令带上该模式。
     */
    private static int zkMode = 0;

    /**
     * 设置字库模式
     * @return 该模式的指令
     */
    public static byte[] SetReadZKmode(int mode) {
        zkMode = mode;
        return zkModeCommand();
    }

    /**
     * 打印文本：当前字库模式指令 + GBK 文本，nLineFeed 为 0 时换行
     */
    public static byte[] PrintString(String strData, int nLineFeed) {
        byte[] lineFeed = nLineFeed == 0 ? new byte[]{0x0A} : new byte[0];
        return concat(zkModeCommand(), strData.getBytes(GBK), lineFeed);
    }

    /**
     * 走纸 nLines 行
     */
    public static byte[] PrintFeedline(int nLines) {
        return new byte[]{0x1B, 0x64, (byte) nLines};
    }

    /**
     * 清除缓存并初始化打印机
     */
    public static byte[] SetClean() {
        return new byte[]{0x1B, 0x40};
    }

    /**
     * 打印二维码
     * @param strData     内容，每字节一个字符（见 UtilsTools.unicodeToUtf8）
     * @param nLeftMargin 左边距（点）
     * @param nSize       模块大小 1-16
     * @param nErrorLevel 纠错等级 0-3（L, M, Q, H）
     */
    public static byte[] PrintQrcode(String strData, int nLeftMargin, int nSize, int nErrorLevel) {
        byte[] data = strData.getBytes(StandardCharsets.ISO_8859_1);
        int storeLen = data.length + 3;
        return concat(new byte[]{0x1D, 0x4C, (byte) nLeftMargin, (byte) (nLeftMargin >> 8)},
                new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) nSize},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + nErrorLevel)},
                new byte[]{0x1D, 0x28, 0x6B, (byte) storeLen, (byte) (storeLen >> 8), 0x31, 0x50, 0x30},
                data,
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
    }

    /**
     * 打印一维码
     * @param nWidthX  模块宽度 2-6
     * @param nHeight  高度（点）
     * @param nHriFont 可读字符字体 0-1
     * @param nHriPos  可读字符位置 0 不打印，1 上，2 下，3 上下
     * @param nType    类型 0-10，见 BARCODE_SYSTEMS
     * @param strData  内容
     */
    public static byte[] Print1Dbar(int nWidthX, int nHeight, int nHriFont, int nHriPos, int nType, String strData) {
        byte[] data = ((nType == CODE128 ? "{B" : "") + strData).getBytes(StandardCharsets.US_ASCII);
        return concat(new byte[]{0x1D, 0x77, (byte) nWidthX},
                new byte[]{0x1D, 0x68, (byte) nHeight},
                new byte[]{0x1D, 0x66, (byte) nHriFont},
                new byte[]{0x1D, 0x48, (byte) nHriPos},
                new byte[]{0x1D, 0x6B, BARCODE_SYSTEMS[nType], (byte) data.length},
                data);
    }

    /**
     * 切纸，nMode 0 全切，1 半切
     */
    public static byte[] PrintCutpaper(int nMode) {
        return new byte[]{0x1D, 0x56, (byte) nMode};
    }

    /**
     * 指令字节转成字符串，每字节一个字符，length() 即字节数
     */
    public static String JNAByteToString(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] zkModeCommand() {
        // FS & 进入汉字模式，FS . 退出汉字模式
        return zkMode == 0 ? new byte[]{0x1C, 0x26} : new byte[]{0x1C, 0x2E};
    }
}

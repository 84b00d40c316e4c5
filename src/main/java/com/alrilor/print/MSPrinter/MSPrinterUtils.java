/*
 * Static helpers that drive a printer through the native JNACom binding. initPrint names the
 * device and baud rate, then initialises it. Each print helper builds a command with PrintCmd,
 * turns the bytes into a String with JNAByteToString and sends it with PrintTransmitJNA, returning
 * true only when the native call returns 0. close ends the session through SetClose.
 */
package com.alrilor.print.MSPrinter;

/**
 * 麦孚型打印机
 */
public class MSPrinterUtils {

    /**
     * 初始化打印机
     * devpath 设备路径
     * bitrate 打印机波特率
     */
    public static Boolean initPrint(String devpath, int bitrate) {
        // The SetDevname return value is ignored, so success rests only on SetInit returning 0.
        JNACom.INSTANCE.SetDevname(0x01, devpath, bitrate);
        int initResult = JNACom.INSTANCE.SetInit();
        return initResult == 0;
    }

    public static Boolean printStr(String str) {
        String data = PrintCmd.JNAByteToString(PrintCmd.PrintString(str, 0));
        // The length of the converted string is passed as the count of data to transmit.
        int result = JNACom.INSTANCE.PrintTransmitJNA(data, data.length());
        return result == 0;
    }

    /**
     * true selects mode 0 and false selects mode 1; a null argument throws NullPointerException
     * when it is unboxed.
     */
    public static void setZkMode(Boolean isUseZkMode) {
        int mode = 0;
        if (isUseZkMode) {
            mode = 0;
        } else {
            mode = 1;
        }
        PrintCmd.JNAByteToString(PrintCmd.SetReadZKmode(mode));
    }

    public static Boolean printFeedLine(int line) {
        String data = PrintCmd.JNAByteToString(PrintCmd.PrintFeedline(line));
        int result = JNACom.INSTANCE.PrintTransmitJNA(data, data.length());
        if (result == 0) {
            return true;
        }
        return false;
    }

    public static void cleanCache() {
        String data = PrintCmd.JNAByteToString(PrintCmd.SetClean());
        // Unlike the other senders, the transmit result is discarded, so a failed clear goes
        // unreported.
        JNACom.INSTANCE.PrintTransmitJNA(data, data.length());
    }

    public static Boolean printQR(String data) {
        int level = 10;
        int model = 8;
        int nonce = 1;
        // The text is first passed through UtilsTools.unicodeToUtf8, then encoded with fixed
        // level, model and nonce values as a QR command.
        data = UtilsTools.unicodeToUtf8(data);
        String str = PrintCmd.JNAByteToString(PrintCmd.PrintQrcode(data, level, model, nonce));
        int result = JNACom.INSTANCE.PrintTransmitJNA(str, str.length());
        return result == 0;
    }

    public static Boolean printBar(String data) {
        String str = PrintCmd.JNAByteToString(PrintCmd.Print1Dbar(2, 100, 0, 0, 10, data));
        int result = JNACom.INSTANCE.PrintTransmitJNA(str, str.length());
        return result == 0;
    }

    public static Boolean printCut() {
        String data = PrintCmd.JNAByteToString(PrintCmd.PrintCutpaper(0));
        int result = JNACom.INSTANCE.PrintTransmitJNA(data, data.length());
        return result == 0;
    }

    public static void close() {
        JNACom.INSTANCE.SetClose();
    }


}

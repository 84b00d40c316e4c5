package com.alrilor.print.MSPrinter;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Collections;

public interface JNACom extends Library {
    /**
     * The port library msprintcom is loaded once. Strings cross as ISO-8859-1, so each char of a
     * PrintCmd.JNAByteToString result reaches the printer as the one byte it stands for.
     */
    JNACom INSTANCE = Native.load("msprintcom", JNACom.class,
            Collections.singletonMap(Library.OPTION_STRING_ENCODING, "ISO-8859-1"));

    int SetDevname(int iDevtype, String cDevname, int iBaudrate);//设置设备类型、路径和波特率

    int SetInit();//打开端口并初始化，0 成功

    int PrintTransmitJNA(String data, int len);//发送 len 字节，0 成功

    int SetClose();//关闭端口
}

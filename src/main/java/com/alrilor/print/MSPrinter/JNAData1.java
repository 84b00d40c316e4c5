/*
 * Declares a JNA binding to the native library msprintdata1, whose functions queue print items
 * (data-matrix, QR code, disk or NV bitmap), return the queue as JSON and release it.
 */
package com.alrilor.print.MSPrinter;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface JNAData1 extends Library {
    JNAData1 INSTANCE = Native.load("msprintdata1",JNAData1.class);

    String Data1GetPrintDataA();//获取打印队列JSON串

    int Data1Release();//销毁打印队列

    int Data1PrintDataMatrix(String str, int Define_mode);//存入2D数据矩阵码类型

    int Data1PrintQrcode(String encode, int level, int size, int mode);//存入二维码类型

    int Data1PrintDiskbmpfile(String bmpname);//存入磁盘bmp图片

    int Data1SetNvbmp(int num, String bmpnv);//将bmp存入NV
}

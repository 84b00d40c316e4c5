/*
 * Holds one chunk read from a socket: the buffer and how many of its bytes are valid, which can be
 * fewer than the buffer's length.
 */
package com.alrilor.cardreader.AdbForAndroid;

public class AdbReceiveData {

    private int dataLen = 0;
    private byte[] data = null;

    public AdbReceiveData(int len, byte[] info) {
        dataLen = len;
        data = info;
    }

    // 设置接收的数据长度
    public void setDataLen(int len) {
        dataLen = len;
    }

    // 设置该次接收到的数据
    public void setData(byte[] info) {
        data = info;
    }

    // 获取接收数据的长度
    public int getDataLen() {
        return dataLen;
    }

    // 获取数据
    public byte[] getData() {
        return data;
    }
}

package com.alrilor.cardreader.AdbForAndroid;

/**
 * adb 通道回调
 */
public interface AdbInfoListener {

    /**
     * 客户端连接状态
     */
    void connectState(boolean isConnected);

    /**
     * 收到的数据，只有前 getDataLen() 字节有效
     */
    void receiveInfo(AdbReceiveData adbReceiveData);
}

package com.alrilor.driver;

/**
 * 端口管理接口
 */
public interface IPortManage {

    /**
     * @param context 上下文
     * @param msg     端口参数，如蓝牙 MAC 地址
     * @return 0 成功
     */
    int init(Object context, String msg);

    int write(byte[] buffer, int timeout);

    /**
     * @return 读满 length 字节的数据，否则 null
     */
    byte[] read(int length, int timeout);

    int release();

    int close();

    int available();

    void clear();
}

package com.alrilor.NDKMethod;

/**
 * 固件升级回调接口
 */
public interface FirmwareUpgradeResultInterface {
    /**
     * 0	通知设备进入升级状态
     * 1	设备关闭
     * 2	设备开启
     * 3	存储卡不可用
     * 4	升级文件不存在
     * 9	通知设备进入升级状态错误
     * 10	串口打开失败
     * 11	升级结束
     * 12	开启下载失败
     * 13	升级过程，设备已关闭
     * 14	蜂鸣器操作失败
     *
     * @param resultCode 错误代码
     */
    void updataResult(int resultCode);

    /**
     * 返回升级文件长度
     *
     * @param fileSize 升级文件长度
     */
    void fileSize(long fileSize);

    /**
     * 每一包发送前，返回包序号和包数据长度
     *
     * @param count    包序号
     * @param LenSize  包数据长度
     */
    void updataProcess(int count, int LenSize);

    /**
     * 下载错误，返回错误包序号
     *
     * @param errorCount 错误包序号
     */
    void errorPackageNum(int errorCount);
}

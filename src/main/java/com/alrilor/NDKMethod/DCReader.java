package com.alrilor.NDKMethod;

/**
 * Holds only a native entry point, so its library must be loaded before iReadSIEF05 is called.
 */
public class DCReader {
    /**
     * prilevel
     优先级等级，社保卡有效数字1，金融卡按照代码执行流程，先金融后社保，卡中由于连续记录多个SIEF05文件的首记录的优先级字
     段不为1的，请应用软件在调用初始化指令后分别读金融和社保账户以及电子现金余额，判断哪个应用应该被优
     先支付。
     内置采用下表：
     参数长度	类型
     1byte	u8
     数据搁置	备注
     0	Data[0]表示所连续存放的第1个优先级等级（P_level[0]）
     ……	……
     24	Data[24]表示所连续存放的第25个优先级等级（P_level[24]）
     * @param prilevel
     */
    public static native long iReadSIEF05(byte[] prilevel);
}

package com.alrilor.NDKMethod;

/***
 * 常量类
 *
 */
public class Constants {
    /**
     * 操作步骤数量统计
     */
    //操作扫一扫成功次数统计
    public static String SCANSUCCESSCOUNT = "ScanSuccessCount";
    //操作扫一扫开启的总次数 统计
    public static String SCANCOUNT = "ScanCount";
    //操作扫RF找卡器的总次数 统计
    public static String RFCARDIDENTIFYCOUNT = "RFCardIdentifyCount";
    //操作扫RF找卡器识别成功的总次数 统计
    public static String RFCARDIDENTIFYSUCCESSCOUNT = "RFCardIdentifySuccessCount";
    //操作扫RF找cpu卡器识别成功的总次数 统计
    public static String RFCARDCPUCOUNT = "RFCPUCardCount";
    //操作扫身份证卡器识别成功的总次数 统计
    public static String IDCARDCOUNT = "IdCardCount";
    //操作扫M1卡器识别成功的总次数 统计
    public static String M1CARDCOUNT = "M1CardCount";
    //操作扫CPU卡器识别成功的总次数 统计
    public static String CARDCPUCOUNT = "CPUCardCount";
    //操作扫其它卡器识别成功的总次数 统计
    public static String CARDOTHERCOUNT = "OtherCardCount";
    //操作插卡器成功次数统计
    public static String INSERTCARDTIMES = "InsertCardTimes";
    //蜂鸣器操作成功的时间长度 统计
    public static String BEEPTIME = "BeepTime";
    //蜂鸣器操作成功的次数 统计
    public static String BEEPCOUNT = "BeepCount";
    //SAM找卡器识别成功的总次数 统计
    public static String SAMCARDCOUNT = "SAMCardCount";
    //扩展开启RF操作次数
    public static String RFOPENTIME = "RFOpenTime";
    //成功代码
    public static String SUCCESS_CODE = "0000";

    /**
     * CPU卡常用指令
     */
    //选择PSE指令
    public static String SELECTPSEAPDU = "00A404000E315041592E5359532E4444463031";
    //选择应用指令
    public static String SELECTAPPAPDU = "00A4040007A000000333010100";
    //获取处理选项指令
    public static String SELECTGOP = "80A800000B83099F7A019F02065F2A0200";
    //选择应用数据指令
    public static String SELECTAPPDATAAPDU = "00B2010C00";
    //选择应用数据指令
    public static String SELECTSECONDFILES = "00B2011400";

    //退出常量
    public static final int ADB_EXIT = 100;
    //发送常量
    public static final int ADB_SEDN = 200;
    //收取常量
    public static final int ADB_RECEIVE = 300;
    /**
     * Unlike the String constants above, which are public and not final and so can be reassigned
     * at runtime, the ADB_ codes are final compile-time constants that can serve as switch case
     * labels. They step by 100, so keep each value distinct from the others.
     */
    public static final int ADB_CONNECT_STATE = 400;
}

package com.alrilor.NDKMethod;

import android.content.Context;

/**
 * 读卡器基础操作 c 接口的 java 映射。
 * 返回字符串的接口结果为 "状态|数据"，状态 "0000" 表示成功。
 */
public class BasicOper {
	static
	{
		System.loadLibrary("dcrf32");
	}

	/**
	 * 打开读卡器
	 * @param p_nIpAddr 端口类型，如 "COM"
	 * @param context   上下文，串口方式可为 null
	 * @param serialname 串口名
	 * @param baud       波特率
	 * @return 小于 0 失败
	 */
	public static native int dc_open(String p_nIpAddr, Context context, String serialname, int baud);

	public static native int dc_exit();

	public static native String dc_fingerprint_io_control_hex(int iCmdID, String szCmd);

	// 固件下载：进入升级状态、开始下载、下载数据包
	public static native String dc_DfuAccess();

	public static native String dc_DfuBegin(int filetype, long fileLen);

	public static native String dc_DfuPocess(int filetype, byte[] data);

	// 字库下载：开始下载、下载数据包（最后一包序号为 -1）
	public static native String dc_WordStockBegin(int filetype, long fileLen);

	public static native String dc_WordStockPocess(int filetype, int packageIndex, long fileLen, byte[] data);

	// 接触式 SAM 卡座
	public static native String dc_setcpu(int slot);

	public static native String dc_SetCpuVoltage(int voltage);

	public static native String dc_setcpupara(int slot, int protocol, byte baudPara);

	public static native String dc_cpureset_hex();

	public static native String dc_cpuapduInt_hex(String apdu);

	// 非接触 CPU 卡
	public static native String dc_pro_resethex();

	public static native String dc_procommandInt_hex(String apdu, int timeout);

	// 电源与主程序状态
	public static native String dc_NotifyMainAppState(int state);

	public static native String dc_ModulePowerControl(int module, int state);

	// 图片打印
	public static native String dc_printPicture(int lineBytes, int p1, int p2, int p3, int p4, byte[] data);
}

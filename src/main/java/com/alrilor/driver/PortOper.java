package com.alrilor.driver;

/**
 * 端口操作 c 接口的 java 映射。
 */
public class PortOper {
	static
	{
		System.loadLibrary("dcrf32");
	}

	/**
	 * 通知底层 USB 权限已授予
	 */
	public static native int dc_permissions_confirm();
}

/*
 * Collects integer constants for Bluetooth connection states, for the result of opening a
 * Bluetooth link and for an 8000-instruction exchange, plus an enum of acknowledgement flags for
 * that exchange layer. The groups reuse the same numbers with different meanings, so a value only
 * makes sense together with the group it came from.
 */
package com.alrilor.driver.utils;

/**
 * 定义程序中常用的错误码:
 * <ul>
 * <li>所有的错误码放在这个类里面定义
 * </ul>
 */
public class ErrorCode {
    //连接状态
    /**
     * 蓝牙连接状态常量状态无效
     */
    public final static int CONN_STATE_NONE         = -1;
    /**
     * 蓝牙连接状态常量状态未连接
     */
    public final static int CONN_STATE_DISCONNECTED = 0;
    /**
     * 蓝牙连接状态常量状态正在连接
     */
    public final static int CONN_STATE_CONNECTING   = 1;
    /**
     * 蓝牙连接状态常量状态已连接
     */
    public final static int CONN_STATE_CONNECTED    = 2;

    //蓝牙打开错误码
    public final static int OPEN_ERROR_SUCCESS             = 0;
    /**
     * Every failure code in this group is negative and success is 0.
     */
    public final static int OPEN_ERROR_FAILED              = -1;
    public final static int OPEN_ERROR_TIMEOUT             = -2;
    public final static int OPEN_ERROR_INVALID_ADDRESS     = -3;
    public final static int OPEN_ERROR_INIT                = -4;
    public final static int OPEN_ERROR_BLUETOOTH_OFF       = -5;
    public final static int OPEN_ERROR_GET_REMOTE_DEVICE   = -6;

    /**
     * 8000指令交换层确认码(自定义)
     */
    public static enum DataFlag {
        /**
         * 无数据
         */
        DATA_NONE,
        /**
         * 成功
         */
        DATA_SUCCESS,
        /**
         * 请求发送数据
         */
        DATA_WAIT_REQUEST,
        /**
         * 请求重发数据
         */
        DATA_RESEND_REQUEST
    }

    //蓝牙8000指令交换错误码
    public final static int ORDER_EXCHANGE_TIMEOUT         = -1;
    public final static int ORDER_EXCHANGE_INVALID_PARAM   = -2;
}

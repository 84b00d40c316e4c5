/*
 * Declares static JNI methods that forward to a native Mastercard contactless kernel: AID
 * management, work directory and log switches, configuration, card polling and transaction, stop,
 * version and result slots. The static block loads two native libraries when the class is first
 * initialised, so the first call to any method here triggers the loading.
 */
package com.alrilor.emv.dcrf32;

public class MasterApi {

    static {
        // The JNI bridge library is loaded before the kernel library; if either is absent, class
        // initialisation fails with UnsatisfiedLinkError and no method here can be used.
        System.loadLibrary("api-emv-mastercard-dcrf32-jni");
        System.loadLibrary("api-emv-mastercard-dcrf32");
    }

    /** 清空AID
     */
    public native static int DC_MasterCard_SDK_ClearAIDs();

    /**添加应用,传入组包的aid需要翻转后组包
     * @param aid aid内容(包括AID tag，AID 长度以及AID值)
     */
    public native static int DC_MasterCard_SDK_AddAID(String aid);

    /***********************************************************/
    ///////////////////以下是非封装接口///////////////////////////
    /***********************************************************/

    /**设置SDK工作目录
     *
     * @param dirPath 安卓临时文件路径：/data/data/下的目录
     */
    public native static void DC_MasterCard_SDK_SetWorkDir(String dirPath);

    /** APDU打印接口
     *
     * @param a 打开(true)/关闭(false)apdu打印
     */
    public native static void DC_MasterCard_SDK_SetAPDULog(boolean a);

    /** 调试信息打印接口
     *
     * @param a 打开(true)/关闭(false)调试信息打印
     */
    public native static void DC_MasterCard_SDK_SetDebugLog(boolean a);

    /** 清空AID表,CAPK表
     *
     * @param tlvClean
     */
    public native static String DC_MasterCard_SDK_CLEAN(byte[] tlvClean);

    /** 初始化配置表,默认可不调用,会有默认值
     *
     * @param tlvConfig
     */
    public native static String DC_MasterCard_SDK_CONFIG(String tlvConfig);

    /** 寻卡待交易
     *
     * @param tlvInput
     */
    public native static String DC_MasterCard_SDK_ACT(String tlvInput);

    /** 停止接口
     *
     * @param tlvClean
     */
    public native static String  DC_MasterCard_SDK_STOP(byte[] tlvClean);

    /** SDK版本号
     * @param input
     */
    public native static String DC_MasterCard_SDK_VERSION(String input);

    public native static String DC_MasterCard_SDK_ACT_BREAK_STATUS();
    public native static void DC_MasterCard_SDK_SET_POLL_CARD_TIMEOUT(int timeout);

    /**
     * None of these take or return transaction data, so whatever state they act on is held inside
     * the native library.
     */
    public native static void DC_MasterCard_SDK_InitResult();
    public native static int DC_MasterCard_SDK_GetResult();
    public native static void DC_MasterCard_SDK_SetSendSlot();

    public native static void DC_MasterCard_SDK_SetRecvSlot();
    public native static void DC_MasterCard_SDK_DeleteObj();
}

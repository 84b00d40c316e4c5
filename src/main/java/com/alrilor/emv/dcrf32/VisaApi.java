/*
 * Declares static JNI methods for a native Visa contactless kernel, covering initialisation,
 * application and CAPK tables, terminal and merchant configuration, and the prepare, start and
 * result steps of a transaction.
 */
package com.alrilor.emv.dcrf32;

public class VisaApi {

	// ****************************** 交易流程接口 **************************************

	public native static int DC_VCTKS_SDK_Init();

	public native static int DC_VCTKS_SDK_ClearApp();

	public native static int DC_VCTKS_SDK_AddApp(byte[] app);

	public native static int DC_VCTKS_SDK_ClearCapk();

	public native static int DC_VCTKS_SDK_AddCapk(byte[] capk);

	public native static int DC_VCTKS_SDK_PrepareTransaction(String AppData, int AppDataLen , int EntryPointPreProcInterfaceType);

	public native static int DC_VCTKS_SDK_StartTransaction(int Criterion, byte[] UnpredictableNumber, byte[] vctks, byte[] vdtks, byte[] mctks, byte[] mdtks);

	public native static int DC_VCTKS_SDK_GetResult(int Rets);

	public native static int DC_VCTKS_SDK_Init_SetConfig_Transaction(String AppData);

    public native static void SetInterface_Uart_SetDebug();
    public native static void SetInterface_Uart_Printf();
    public native static void SetInterface_Uart_DumpData();



	public native static int DC_VCTKS_SDK_Init_SetConfig_Terminal(String tlv_appData_for_Terminal, String Data_Kernel_Type, String Terminal_Type);

	public native static int DC_VCTKS_SDK_Init_SetConfig_Merchant(String merchantTerminalProfile, String acquirerKernelProfile, String clts_App);

	static {
		// A static initialiser runs when the class is initialised, wherever it sits in the class,
		// so these three libraries load in this order before any native method here is bound.
		System.loadLibrary("api-emv-visa-dcrf32-jni");
        System.loadLibrary("api-emv-visa-dcrf32");
		System.loadLibrary("api-emv-visa");
	}

}

/*
 * Exposes the card reader driver's native functions as static Java methods. The static block loads
 * the native libraries once, when the class is first initialised, so every method below depends on
 * those libraries being present. Each method returns a long status from native code and passes its
 * output back by filling the outRetArray that the caller allocates.
 */
package com.alrilor.NDKMethod;

import android.os.Build;

//	多卡驱动 c 接口的 java 映射

public class SSCardDriver
{
	static
	{
		// On API level 17 and below, two extra libraries are loaded before the main one; on later
		// levels only the main library is loaded.
		if(Build.VERSION.SDK_INT<=17)
		{
			System.loadLibrary("dcrf32");
			System.loadLibrary("wlt2bmp");
		}

		// Loaded on every API level. If the library is missing, System.loadLibrary throws
		// UnsatisfiedLinkError and the class fails to initialise.
		System.loadLibrary("dc_mobile_mate");
	}

	public static native long iReadCardBas(int iPort, byte[] outRetArray);


	public static native long iReadCard(int iPort, int iCom, String szSeed,String szPin, byte[] outRetArray);


	public static native long iVerifyPIN(int iPort, byte[] outRetArray);

	public static native long iChangePIN(int iPort, byte[] outRetArray);

	public static native long iReloadPIN(int iPort, String szSeed, byte[] outRetArray);

	public static native long iUnblockPIN(int iPort, String szSeed, byte[] outRetArray);
	public static native long iDoDebit(int iPort,String strTime,String strValue,byte[] outRetArray);

	/**
	 * Among the _HSM_ methods, only the forms that take iPort pick a reader. Step2, Step3,
	 * Step2To3 and iDoDebit_HSM_Step1To2 take no port, so the reader they act on is not chosen
	 * from the Java side.
	 */
	public static native long iReadCardBas_HSM_Step1(int iPort, byte[] outRetArray);

	public static native long iReadCardBas_HSM_Step2(String pinKey, byte[] outRetArray);

	public static native long iReadCard_HSM_Step1(int iPort, String sEffectTime, String sExpireTime, byte[] outRetArray);

	public static native long iReadCard_HSM_Step2(String pinKey, byte[] outRetArray);

	public static native long iReadCardBas_HSM_Step1To2(int iPort, String pinKey, byte[] outRetArray);

	public static native long iReadCard_HSM_Step1To2(int iPort, String sEffectTime, byte[] outRetArray);

	public static native long iWriteCard(int iPort, String pinKey, String mac, String cardData, byte[] outRetArray);

	public static native long iWriteCard_HSM_Step1(int iPort, String sEffectTime, String sExpireTime, byte[] outRetArray);

	public static native long iWriteCard_HSM_Step2(String pinKey, String mac, byte[] outRetArray);

	public static native long iWriteCard_HSM_Step1To2(int iPort, String pinKey, byte[] outRetArray);

	public static native long iReloadPIN_HSM_Step1(int iPort, String sEffectTime, byte[] outRetArray);

	public static native long iReloadPIN_HSM_Step2(String pinKey, byte[] outRetArray);

	public static native long iReloadPIN_HSM_Step3(String pinKey, byte[] outRetArray);

	public static native long iReloadPIN_HSM_Step1To2(int iPort, String pinKey, byte[] outRetArray);

	public static native long iReloadPIN_HSM_Step2To3(String pinKey, byte[] outRetArray);

	public static native long iUnblockPIN_HSM_Step1(int iPort, String sEffectTime, byte[] outRetArray);

	public static native long iUnblockPIN_HSM_Step2(String pinKey, byte[] outRetArray);

	public static native long iUnblockPIN_HSM_Step3(String pinKey, byte[] outRetArray);

	public static native long iUnblockPIN_HSM_Step1To2(int iPort, String pinKey, byte[] outRetArray);

	public static native long iUnblockPIN_HSM_Step2To3(String pinKey, byte[] outRetArray);

	public static native long iDoDebit_HSM_Step1(int iPort, String sEffectTime, String value, byte[] outRetArray);

	public static native long iDoDebit_HSM_Step1To2(String pinKey, byte[] outRetArray);

	public static native long iDoDebit_HSM_Step2(String pinKey, byte[] outRetArray);
}

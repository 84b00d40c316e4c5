/*
 * Java side of a JNI binding to the native library ZtPinpadX, which the static initializer loads
 * once, when the class is first initialised. Almost every member is an instance native method, so
 * callers need a ZtPinpad object even though no Java state is kept. Calls returning int give a
 * status code, per the Javadoc DCRETCODE_SUCCESS or a negative error, while those returning
 * String[] hand back arrays built entirely by native code. Plain Java overloads forward to their
 * native counterparts, filling the trailing arguments with fixed values.
 */
package com.example.ztdemo;

import android.util.Log;

public class ZtPinpad {
	/**
	 * Log tag taken from the simple class name, used only for the load message below.
	 */
	private static final String TAG = ZtPinpad.class.getSimpleName();
	
	static{
        // Runs once per class load; if the library cannot be found, UnsatisfiedLinkError is thrown
        // and the class cannot be initialised, so none of the native methods become usable.
        System.loadLibrary("ZtPinpadX");
        // Logged only after loadLibrary returns, so the message appears only when the load
        // succeeded.
        Log.d(TAG, "System.loadLibrary(\"ZtPinpadX\")");
	};
		
	/**
	 * 打开SDK和指定的设备串口
	 * @param strPortPath 串口路径
	 * @param nControlPin 控制引脚
	 * @param nReserved 保留参数
	 * @return 成功返回DCRETCODE_SUCCESS，失败返回负数错误码
	 */
	public native int Open(String strPortPath, int nControlPin, int[] nReserved);
	
	
		
	/**
	 * 关闭打开的设备并释放相关资源
	 * @return 成功返回DCRETCODE_SUCCESS，失败返回负数错误码
	 */
	public native int Close();
	
	
	/**
	 * 取硬件版本
	 */
	public native String[] GetHardwareVersion();
	
	/**
	 * Like GetHardwareVersion, these queries return a String array whose element layout is decided
	 * by the native side, not by any Java code here.
	 */
	public native String[] GetHardwareSN();
	
	public native String [] GetBatteryStatus();
	
	public native String [] GetHardwareID();
	
	public native String [] SM_GetInfo();
	
	public native String [] GetLoaderVersion();
	
	public native String [] BKG_GetVersion();
	
	/**
	 * 设置设备固件编码
	 * @param strHardwareSN 固件编码
	 * @return 函数返回码
	 */
	public native int SetHardwareSN(String strHardwareSN);
	
	/**
	 * Write counterpart to SetHardwareSN for the version string, returning an int code.
	 */
	public native int SetHardwareVer(String strHardwareVer);
	
	public native String [] CalcFirmwareMAC();//计算固件MAC
	
	/**
	 * SetCustomerInfo and GetCustomerInfo address the same stored text by nIndex.
	 */
	public native int SetCustomerInfo(int nIndex, String strCustomerTxt);
	
	public native String [] GetCustomerInfo(int nIndex);
	
	/**
	 * 初始化设备
	 * @return 函数返回码
	 */
	public native int Init();
	
	
	
	/**
	 * 重启外设
	 * @return 函数返回码
	 */
	public native int Reset();
	public native int SetControlMode(int nMode, int nFlag);//串口输出控制
	public native int SetKeyboardCode(String strKeyInfo, int nKeyboardMode);
	/**
	 * Defaults the keyboard mode to 1, the same mode the no-argument GetKeyboardCode reads, so the
	 * default set and get work on one table.
	 */
	public int SetKeyboardCode(String strKeyInfo)//设置按键映射
	{
		return SetKeyboardCode(strKeyInfo, 1);
	}
	public native String [] GetKeyboardCode(int nKeyboardMode);
	public String [] GetKeyboardCode()
	{
		return GetKeyboardCode(1);
	}
	public native int DeleteKey(int nFlag, int nReserved);
	/**
	 * Forwards with nReserved fixed at -1, the value several other overloads also pass for their
	 * reserved argument.
	 */
	public int DeleteKey(int nFlag)
	{
		return DeleteKey(nFlag, -1);
	}
	public native int AutoUpdatePassword(int nFlag, String strOldPwd, String strNewPwd, String strSuperPwd);//编程方式修改密码
	/**
	 * Forwards with a null super password.
	 */
	public int AutoUpdatePassword(int nFlag, String strOldPwd, String strNewPwd)
	{
		return AutoUpdatePassword(nFlag, strOldPwd, strNewPwd, null);
	}
	public native int UpdatePassword(int nFlag);//修改密码
	public native int RI_AutoRemoveInstall(int nFlag, String strSig, String strCount, String strReserved);
	/**
	 * Forwards with a null reserved string.
	 */
	public int RI_AutoRemoveInstall(int nFlag, String strSig, String strCount)
	{
		return RI_AutoRemoveInstall(nFlag, strSig, strCount, null);
	}
	public native String[] RI_GetStatus();
	public native String[] LoadKey(int nKeyID, int nChecksum, String strKeyValue, int nRwFlag, int nManageKeyID, int nKeyFlag);
	/**
	 * Fills nRwFlag with -1, nManageKeyID with 2 and nKeyFlag with 0x30 before calling the native
	 * LoadKey.
	 */
	public String[] LoadKey(int nKeyID, int nChecksum, String strKeyValue)
	{
		return LoadKey(nKeyID, nChecksum, strKeyValue, -1, 2, 0x30);
	}
	public native String[] ReadKeyAttribute(int nKeyID, int nNum, int nReserved);
	/**
	 * Forwards with nNum set to 2 and nReserved set to -1.
	 */
	public String[] ReadKeyAttribute(int nKeyID)
	{
		return ReadKeyAttribute(nKeyID, 2, -1);
	}
	public native String[] Crypt(int nKeyID, int nChecksum, String strBuffer, boolean bFlag, String strIV, int nReserved);
	/**
	 * Forwards with bFlag true, a null IV and nReserved -1.
	 */
	public String[] Crypt(int nKeyID, int nChecksum, String strBuffer)
	{
		return Crypt(nKeyID, nChecksum, strBuffer, true, null, -1);
	}
	public native String[] CalcMAC(int nKeyID, int nChecksum, String strBuffer, String strIV, int nReserved);
	/**
	 * Forwards with a null IV and nReserved -1.
	 */
	public String[] CalcMAC(int nKeyID, int nChecksum, String strBuffer)
	{
		return CalcMAC(nKeyID, nChecksum, strBuffer, null, -1);
	}
	public native String[] GetRandom(int nRandType, int nRandLen);//产生随机数
	/**
	 * Forwards with type 1 and length 8.
	 */
	public String[] GetRandom()
	{
		return GetRandom(1, 8);
	}
	public native int StartPinInput(int nMaxInput, int nCursorCode, int nStarcode, boolean nPinBuffer, int nLcdModuleType);
	/**
	 * Forwards with nPinBuffer true and LCD module type 30.
	 */
	public int StartPinInput(int nMaxInput, int nCursorCode, int nStarcode)
	{
		return StartPinInput(nMaxInput, nCursorCode, nStarcode, true, 30);
	}
	public native int StartKeyInput(int nLcdAddr, int nSoundFlag, boolean bKeyInput, int nKeyType);
	/**
	 * Forwards with bKeyInput true and key type 0.
	 */
	public int StartKeyInput(int nLcdAddr, int nSoundFlag)
	{
		return StartKeyInput(nLcdAddr, nSoundFlag, true, 0);
	}
	
	public native int OpenKeyboardAndSound(int nTimeout, int nSingleInput, int nSoundFlag, int nMaxLen);
	/**
	 * Forwards with sound flag 0 and maximum length 0.
	 */
	public int OpenKeyboardAndSound(int nTimeout, int nSingleInput)
	{
		return OpenKeyboardAndSound(nTimeout, nSingleInput, 0, 0);
	}
	public native String[] ReadText(int nTimeout);
	/**
	 * Forwards with a timeout value of 1000.
	 */
	public String[] ReadText()
	{
		return ReadText(1000);
	}
	public native String[] GetPinBlock(int nKeyID, int nFormat, int nPINMin, String strCardNO, int nIVLen, int nPINMax);
	/**
	 * Forwards with nIVLen 0x0F and nPINMax -1.
	 */
	public String[] GetPinBlock(int nKeyID, int nFormat, int nPINMin, String strCardNO)
	{
		return GetPinBlock(nKeyID, nFormat, nPINMin, strCardNO, 0x0F, -1);
	}
	public native String[] PO_LocalVISA(int nPinBlockKeyID, String strAccount, String strKeyResult, int nPVKID, int nKeyIndex, int nKeyLen, String strKeyValue, int nValidateValue);
	/**
	 * Forwards with nKeyIndex 4, nKeyLen 0, a null key value and nValidateValue 0.
	 */
	public String[] PO_LocalVISA(int nPinBlockKeyID, String strAccount, String strKeyResult, int nPVKID)
	{
		return PO_LocalVISA(nPinBlockKeyID, strAccount, strKeyResult, nPVKID, 4, 0, null, 0);
	}
	public native String[] PO_LocalIBM(int nPinBlockKeyID, String strVerifyData, String strDecKeyTable, int nPINKeyID, String strPinOffset, int nPINKeyIndex, int nDecTableLen, String strPinCheck, int nAlgorithm);
	/**
	 * Forwards with nDecTableLen 0, a null PIN check and algorithm 0.
	 */
	public String[] PO_LocalIBM(int nPinBlockKeyID, String strVerifyData, String strDecKeyTable, int nPINKeyID, String strPinOffset, int nPINKeyIndex)
	{
		return PO_LocalIBM(nPinBlockKeyID, strVerifyData, strDecKeyTable, nPINKeyID, strPinOffset, nPINKeyIndex, 0, null, 0);
	}
	public native int DelEntryBuffer(boolean bFlag);//清空键盘缓冲区
	public native int RSA_VendorInit(boolean bCreateNew, int nVendorKeyID, int nVendorKeyLen, String strPwd, String strPrivateKey);
	/**
	 * The two RSA_GenKeyPair overloads differ by argument count: the one-argument form returns a
	 * String array, the four-argument form an int code.
	 */
	public native String[] RSA_GenKeyPair(int nKeyLen);
	public native int RSA_GenKeyPair(int nKeyID, int nKeyLen, int nKeyType, int nKeyFlag);
	public native String[] RSA_SigDes(String strKeyID, String strLengthType, boolean bFlag, String strData);
	public native String[] RSA_Export(int nKeyID, int nKeyFlag);
	public native String[] RSA_ImpRSAKey(int nWorkKeyID, String strKeyValue, String strReserved, int nKeyLen, int nFormat);
	public native String[] RSA_ImpDESKey(int nWorkKeyID, int nVendorKeyID, String strWorkKey, String strLenBuffer, boolean bMac, int nKeyFlag, int nKeyLen, int nKeySequence, int nPadding);
	public native String[] SM3_Algorithm(String strBuffer);
	public native int SM2_VendorInit(boolean bCreateNew, String strFileID, String strNewPwd, String strOldPwd);
	/**
	 * As with RSA_GenKeyPair, the no-argument SM2_GenKeyPair returns an array and the two-argument
	 * form returns an int code.
	 */
	public native String[] SM2_GenKeyPair();
	public native int SM2_GenKeyPair(int nKeyID, int nKeyLen);
	public native String[] SM2_CalcZa(int nKeyID, String strPublicKey);
	public native String[] SM2_ExportKey(int nPublicFlag, int nSM2Length);
	public native int SM2_ImportKey(int nSM2Length, int nFlag, String strPublicKey, String strPrivateKey, String strReserved);
	public native String[] SM2_ImportSM4Key(int nPrivateKey, int nID_Length, String strID, int nRawID, String strDecMsg, String strIV, boolean bFlag, int nIVMode, int nFlag);
	/*********************************************
	 * SM2签名。
	 * SM2_GetSignature
	 * nPrivateKey	-- 私钥索引
	 * strID		-- 私钥名称
	 * strDecMsg	-- 经过摘要后的密文
	 *********************************************/
	public native String[] SM2_GetSignature(int nPrivateKey, String strID, String strDecMsg);
	public native int SM2_CheckSignature(int nSM2Length, String strPublicKey, String strSM3In, String strS, boolean bCalcSM3);
	/**
	 * Forwards with bCalcSM3 false, so strSM3In is passed on as given.
	 */
	public int SM2_CheckSignature(int nSM2Length, String strPublicKey, String strSM3In, String strS)
	{
		return SM2_CheckSignature(nSM2Length, strPublicKey, strSM3In, strS, false);
	}
	public native String[] SM2_KeyExchangeA();
	public native String[] SM2_KeyExchangeB(String strSM2 , String strPrivateID,String strID,String strRA,
			int nSecondSM2Length, int nFlag);
	
	public native String[] SM2_KeyAgreementA(int nPrivateKey, int nSM2Length, String strPublicKey, 
			String strRawS1, String strDecM0, String strIDA, int nIDBLen, int nIDBIV, 
			int nMode, int nCalc);
	public native String[] SM2_KeyAgreementB(int nPrivateKey, int nSM2Length, String strPublicKey, int nWorkKeyLen, 
			int nOut);
	public native int RI_RemoveInstallBySig(int nFlag, String strSig, int nReserved);
	public native int SetCaps(int nKeyMask, int nNum);
	public native int StartPswInput(int nMaxInput, int nCursorCode, int nStarcode);
	public native String[] ParseKeyTable(String strKeyData, String hmacsha256);
	public native int VirtualPress(String strKeyValue, int nFlag);
	public native String VirtualBankKey(int nKeyID, int nChecksum, String strBuffer, String strIV, int nReserved, String strExt);
	public native String[] StoreKey(int nKeyID, int nVendorKeyIndex, int nVendorKeyLen, int nLen, int nStoreUFlag);
	public native String[] IC_PowerOn();
	public native int IC_PowerOff();
	public native String[] IC_Control(String strCmd);
	public native int IC_SetParameter(int nFlag, int p);
	public native String[] IC_ReadParameter(int nFlag);
	public native String[] LoadKey_SAM(int nKeyID, int nChecksum, String strKeyValue, int nRwFlag, int nKeyFlag);
	public native int EPPSetTime(long nSecond);
	/**
	 * Forwards with nSecond set to 0L.
	 */
	public int EPPSetTime()
	{
		return EPPSetTime(0L);
	}
	public native String[] EPPGetTime();
	public native int LogConfig(int nInitFlag, String strFilePath, int nMaxNum, int nReserved);
	public native void ZTLogConfig(int nLevel, String strFileName, int nRecord, int nFile);
	/**
	 * Forwards with nRecord -2 and nFile 0.
	 */
	public void ZTLogConfig(int nLevel, String strFileName)
	{
		ZTLogConfig(nLevel, strFileName, -2, 0);
	}
	public native String[] GenSig(int nkeyID, int nKeyFlag, String strData, String hexPwd);
	public native String[] VerifySig(int nKeyID, int nKeyFlag, String strSig, String strData, String strPwd);
	public native int LCD_Clear(int nLcdModuleType, int nAddr);
	public native int LCD_ShowInfo_En(int nLcdModuleType, String strShowText, int nPos, int nTime, int nAddr);
	public native int LCD_SetWelcome(int nLcdModuleType, String strShowText, int nAddr);
	/**
	 * Takes raw bytes plus a separate length argument, nLen, passed alongside the array.
	 */
	public native int OpenEncryptedFile(byte[] nData, String strLen, String strSign, int nLen);
	public native int ChipCommunicate(int nMode);
	/**
	 * nSize is passed separately from the buffer array to the native call.
	 */
	public native int DownProgram(byte[] buffer, int nSize);
	public native int Execute(int nDesAddr, byte[] buffer);
	public native int ReOpen(int nUpdate, int nBaudrate);
	/**
	 * Reports whether the native side currently holds an open device, returned as a boolean rather
	 * than a code.
	 */
	public native boolean IsOpen();
	public native int GetCurBaudrate();
	public native int CancelCommand();
	public native int SelfTest(int nError);
	public native String[] RAW_CryptSM2(String strKeyID, String strKeyTable, String nLen, boolean bOut);
	/**
	 * Looks up text for an error code returned by the other calls; nFlag is passed through
	 * unchanged.
	 */
	public native String GetErrorInfo(int nErrorCode, int nFlag);
	public native String[] RSA_RAWCrypt(String strKeyID, String strKeyTable, boolean bOut);
	public native String[] RSA_SoftGenPair(int nKeyID, int nKeyLen);
	public native String[] RSA_RAWGenSig(String strKeyID, String strData, int nOut, int nFlag);
	/**
	 * Unlike RSA_RAWGenSig, the check returns an int code instead of an array.
	 */
	public native int RSA_RAWCheckSig(String strKeyID, String strDecMsg, String strSig, int nOut, int nFlag);
}

/*
 * Runs a stored-value purchase on a contactless CPU card through the native BasicOper reader
 * calls, with a PSAM producing MAC1 and checking MAC2. The one static method sends a fixed chain
 * of APDUs: reset, select 3F00, read file 05, select the application by AID, read file 15, get
 * balance, purchase initialise (8050), MAC1 (8070), debit (8054), then MAC2 check (8072). Each
 * native reply is a "|"-separated string whose first field must equal AlriLorError.OK and whose
 * second field holds hex data ending in status 9000. Any failed step returns a PayResultBean at
 * once with a step-specific code and message, and later commands are built from fields parsed out
 * of earlier replies, so the order of steps cannot change.
 */
package com.alrilor.alrilorPay;

import android.text.TextUtils;
import android.util.Log;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.alrilorPay.bean.InitResultBean;
import com.alrilor.alrilorPay.bean.PayResultBean;

/**
 * Holds no state; every call to pay starts from a fresh card reset and keeps all parsed values in
 * locals.
 */
public class AlriLorPay {

	/**
	 * 消费
	 * 
	 * @param PSAM_Termid
	 *            PSAM终端号
	 * @param amount
	 *            消费金额
	 * @param tradeTime
	 *            交易时间
	 * @param samSlot
	 *            SAM卡座
	 * @return 消费结果
	 */
	public static PayResultBean pay(String PSAM_Termid, int amount,
			String tradeTime, int samSlot) {
		// Every exit path, success or failure, returns this one object after setting both a code
		// and a message.
		PayResultBean payResult = new PayResultBean();
		// A null or empty terminal id stops the purchase before any card traffic; a non-empty id
		// may still be replaced later if the PSAM has to be initialised again.
		if (TextUtils.isEmpty(PSAM_Termid)) {
			payResult.setCode(AlriLorError.ERR_NOT_INITIALIZED);
			payResult.setMessage("德卡自发卡未初始化");
			return payResult;
		}
		// Only negative amounts are rejected here, so an amount of zero goes on through the whole
		// card sequence.
		if (amount < 0) {
			payResult.setCode(AlriLorError.ERR_PAYMENT_AMOUNT);
			payResult.setMessage("0008");
			return payResult;
		}
		String apduCmd, result;
		String[] resultStrArray;

		// 卡片复位
		result = BasicOper.dc_pro_resethex();
		Log.v("alriLor", "卡片复位:result===" + result);
		// The -1 limit keeps trailing empty fields, so a reply ending in "|" still yields an
		// element at index 1, as an empty string.
		resultStrArray = result.split("\\|", -1);
		// The reset data in field 1 is not used; only the native status is checked.
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_RESET);
			payResult.setMessage("卡片复位失败");
			return payResult;
		}
		// 卡片选择3F00
		apduCmd = "00A40000023F00";
		// Selects the master file 3F00 by file id (P1 00, Lc 02) before reading file 05.
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "片选择3F00:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_3F00);
			payResult.setMessage("卡片选择3F00失败");
			return payResult;
		}
		// A response of 61XX alone (data that merely begins with 61 is not a status) means XX bytes
		// wait; substring(2) takes XX as the length to fetch. The 9000 check that follows applies
		// to whichever response came last, the original or the fetched one.
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "片选择3F00:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_CARD_3F00);
				payResult.setMessage("卡片选择3F00失败");
				return payResult;
			}
		}
		// The status word is the last four hex characters, so endsWith checks it whether or not
		// response data precedes it.
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_CARD_3F00);
			payResult.setMessage("卡片选择3F00失败");
			return payResult;
		}

		// 读卡片05文件
		apduCmd = "00B0850000";
		// READ BINARY with Le 00 asks the card for the whole file; the returned data sits before
		// the trailing 9000.
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "读卡片片05文件:result:===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_READ_05);
			payResult.setMessage("读取卡片05文件出错");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "读卡片片05文件:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_CARD_READ_05);
				payResult.setMessage("读取卡片05文件出错");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_CARD_READ_05);
			payResult.setMessage("读取卡片05文件出错");
			return payResult;
		}
		String EF05_IssureCode, EF05_CityCode, EF05_IndustryCode, EF05_RFU1, EF05_RFU2, EF05_CardID, EF05_CardMainType, EF05_CardChildType, EF05_IssureDate, EF05_IssureBatch, EF05_AppVersion;
		// Offsets count hex characters, two per byte; the reply must hold at least 60 characters
		// before the status or substring throws StringIndexOutOfBoundsException. Example:
		// substring(16, 32) takes 16 characters, the 8 bytes that start at byte 8.
		EF05_IssureCode = resultStrArray[1].substring(0, 4);
		Log.v("alriLor", "发卡方代码；EF05_IssureCode===" + EF05_IssureCode);
		EF05_CityCode = resultStrArray[1].substring(4, 8);
		Log.v("alriLor", "城市代码:EF05_CityCode===" + EF05_CityCode);
		EF05_IndustryCode = resultStrArray[1].substring(8, 12);
		Log.v("alriLor", "行业代码:EF05_IndustryCode===" + EF05_IndustryCode);
		EF05_RFU1 = resultStrArray[1].substring(12, 14);
		Log.v("alriLor", "预留1:EF05_RFU1===" + EF05_RFU1);
		EF05_RFU2 = resultStrArray[1].substring(14, 16);
		Log.v("alriLor", "预留2:EF05_RFU2===" + EF05_RFU2);
		// Of the file 05 fields, only the card id and the city code are used later, inside the
		// MAC1 command; the rest are only logged.
		EF05_CardID = resultStrArray[1].substring(16, 32);
		Log.v("alriLor", "卡号:EF05_CardID===" + EF05_CardID);
		EF05_CardMainType = resultStrArray[1].substring(32, 34);
		Log.v("alriLor", "卡主类型:EF05_CardMainType===" + EF05_CardMainType);
		EF05_CardChildType = resultStrArray[1].substring(34, 36);
		Log.v("alriLor", "卡子类型:EF05_CardChildType===" + EF05_CardChildType);
		EF05_IssureDate = resultStrArray[1].substring(36, 44);
		Log.v("alriLor", "发行日期:EF05_IssureDate===" + EF05_IssureDate);
		EF05_IssureBatch = resultStrArray[1].substring(44, 56);
		Log.v("alriLor", "发行批次:EF05_IssureBatch===" + EF05_IssureBatch);
		EF05_AppVersion = resultStrArray[1].substring(56, 60);
		Log.v("alriLor", "应用版本号:EF05_AppVersion===" + EF05_AppVersion);

		// 选择AID文件
		apduCmd = "00A4040009A00000000386980701";
		// Lc 09 matches the 18 hex characters of the AID that follow it, 9 bytes, and selecting it
		// must happen before file 15 and the purse commands.
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "选择AID文件:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_AID);
			payResult.setMessage("选择AID文件出错");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "选择AID文件:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_CARD_AID);
				payResult.setMessage("选择AID文件出错");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_CARD_AID);
			payResult.setMessage("选择AID文件出错");
			return payResult;
		}
		// 读卡片15文件
		apduCmd = "00B0950000";
		// Read from inside the selected application, so this depends on the AID select above
		// having returned 9000.
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "读卡片片15文件:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_READ_15);
			payResult.setMessage("读卡片15文件出错");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "读卡片片15文件:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_CARD_READ_15);
				payResult.setMessage("读卡片15文件出错");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_CARD_READ_15);
			payResult.setMessage("读卡片15文件出错");
			return payResult;
		}
		String ef15_issuer, EF15_EnableFlag, EF15_IssuerAppVersion, EF15_UnionFlag, EF15_PAN, EF15_EnableDate, EF15_DisableDate, EF15_CardMainType, EF15_CardChildType;
		ef15_issuer = resultStrArray[1].substring(0, 16);
		Log.v("alriLor", "发卡机构标识:ef15_issuer===" + ef15_issuer);
		EF15_EnableFlag = resultStrArray[1].substring(16, 18);
		Log.v("alriLor", "启用标识:EF15_EnableFlag===" + EF15_EnableFlag);
		EF15_IssuerAppVersion = resultStrArray[1].substring(18, 20);
		Log.v("alriLor", "发卡机构应用版本:EF15_IssuerAppVersion===" + EF15_IssuerAppVersion);
		EF15_UnionFlag = resultStrArray[1].substring(20, 22);
		Log.v("alriLor", "互联互通标识:EF15_UnionFlag===" + EF15_UnionFlag);
		// Characters 22 and 23, one byte, are skipped between the union flag and the PAN.
		EF15_PAN = resultStrArray[1].substring(24, 40);
		Log.v("alriLor", "应用序列号:EF15_PAN===" + EF15_PAN);
		EF15_EnableDate = resultStrArray[1].substring(40, 48);
		Log.v("alriLor", "应用启用日期:EF15_EnableDate===" + EF15_EnableDate);
		EF15_DisableDate = resultStrArray[1].substring(48, 56);
		Log.v("alriLor", "应用有效日期:EF15_DisableDate===" + EF15_DisableDate);
		EF15_CardMainType = resultStrArray[1].substring(56, 58);
		Log.v("alriLor", "卡主类型:EF15_CardMainType===" + EF15_CardMainType);
		EF15_CardChildType = resultStrArray[1].substring(58, 60);
		Log.v("alriLor", "卡子类型:EF15_CardChildType===" + EF15_CardChildType);
		// Only an enable flag of exactly "01" lets the purchase go on; every other value stops it
		// before the balance is read.
		if (!EF15_EnableFlag.equals("01")) {
			payResult.setCode(AlriLorError.ERR_CARD_NOT_ENABLED);
			payResult.setMessage("卡片未启用");
			return payResult;
		}

		// 获取消费前余额
		apduCmd = "805C000204";
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "获取消费前余额:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_BALANCE);
			payResult.setMessage("获取消费前余额出错");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "获取消费前余额:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_CARD_BALANCE);
				payResult.setMessage("获取消费前余额出错");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_CARD_BALANCE);
			payResult.setMessage("获取消费前余额出错");
			return payResult;
		}
		// The first 4 bytes are read as a base-16 int, for example "00002710" gives 10000; a value
		// above 7FFFFFFF makes parseInt throw NumberFormatException.
		int preBalance = Integer.parseInt(resultStrArray[1].substring(0, 8), 16);
		Log.v("alriLor", "获取消费前余额:preBalance===" + preBalance);

		// 判断是否余额不足
		if (preBalance < amount) {
			payResult.setCode(AlriLorError.ERR_BALANCE);
			payResult.setMessage("余额不足");
			return payResult;
		}
		// 检查PSAM卡是否已初始化，未初始化则重新初始化
		String psamTermId = PSAM_Termid;
		// If check1001 does not report OK, the PSAM is initialised again on samSlot at 9600, and
		// the terminal id it returns replaces the caller's value in the commands that follow.
		InitResultBean initResultBean = AlriLorInit.check1001();
		if (!initResultBean.getCode().equals(AlriLorError.OK)) {
			InitResultBean initBean = AlriLorInit.Init(samSlot, 9600);
			if (!initBean.getCode().equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_PSAM_POWER_ON);
				payResult.setMessage("PSAM卡复位出错");
				return payResult;
			}
			psamTermId = initBean.getPSAM_TermId();
		}


		// 复合消费初始化
		apduCmd = "8050" + "01" + "020B" + "01"
				+ String.format("%08X", amount) + psamTermId + "0F";
		// The amount is written as 8 uppercase hex digits, for example 150 becomes "00000096". Lc
		// 0B is 11 bytes: key index 1, amount 4 and terminal id 6, so the terminal id has to be 12
		// hex characters for the length to match; Le 0F asks for 15 bytes back.
		Log.v("alriLor", "复合消费初始化:apduCmd===" + apduCmd);
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "复合消费初始化:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_CARD_TRAN_INIT_FAILED);
			payResult.setMessage("交易初始化失败");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "复合消费初始化:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_CARD_TRAN_INIT_FAILED);
				payResult.setMessage("交易初始化失败");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_CARD_TRAN_INIT_FAILED);
			payResult.setMessage("交易初始化失败");
			return payResult;
		}
		int Res8050_Balance;
		String Res8050_OfflineTradeSN, Res8050_Overdraft, Res8050_KeyVersion, Res8050_AlgorithmId, Res8050_PseudoRandom;
		// The 8050 reply holds balance 4 bytes, offline serial 2, overdraft limit 3, key version
		// 1, algorithm id 1 and pseudo-random 4; only the serial, key version, algorithm id and
		// random go into MAC1, and the balance is only logged.
		Res8050_Balance = Integer.parseInt(resultStrArray[1].substring(0, 8), 16);
		Log.v("alriLor", "电子钱包余额:Res8050_Balance===" + Res8050_Balance);
		Res8050_OfflineTradeSN = resultStrArray[1].substring(8, 12);
		Log.v("alriLor", "脱机交易序号:Res8050_OfflineTradeSN===" + Res8050_OfflineTradeSN);
		Res8050_Overdraft = resultStrArray[1].substring(12, 18);
		Log.v("alriLor", "透支限额:Res8050_Overdraft===" + Res8050_Overdraft);
		Res8050_KeyVersion = resultStrArray[1].substring(18, 20);
		Log.v("alriLor", "密钥版本号:Res8050_KeyVersion===" + Res8050_KeyVersion);
		Res8050_AlgorithmId = resultStrArray[1].substring(20, 22);
		Log.v("alriLor", "算法标识:Res8050_AlgorithmId===" + Res8050_AlgorithmId);
		Res8050_PseudoRandom = resultStrArray[1].substring(22, 30);
		Log.v("alriLor", "伪随机数:Res8050_PseudoRandom===" + Res8050_PseudoRandom);
		// 计算MAC1
		apduCmd = "8070" + "0000" + "24" + Res8050_PseudoRandom
				+ Res8050_OfflineTradeSN
				+ String.format("%08X", amount) + "06" + tradeTime
				+ Res8050_KeyVersion + Res8050_AlgorithmId
				+ EF05_CardID + EF05_CityCode + "FF" + "0000" + "000000"
				+ "00";

		// Lc 24 is 36 bytes: random 4, serial 2, amount 4, the "06" byte 1, key version 1,
		// algorithm 1, card id 8, city code 2 and the fixed tail 7 add up to 29, so tradeTime has
		// to be 14 hex characters. The same tradeTime goes into the debit, so both commands carry
		// one time value.
		Log.v("alriLor", "计算MAC1:apduCmd===" + apduCmd);
		// The 8070 and 8072 commands go through dc_cpuapduInt_hex, while every other command in
		// this method goes through dc_procommandInt_hex.
		result = BasicOper.dc_cpuapduInt_hex(apduCmd);
		Log.v("alriLor", "计算MAC1:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_MAC1);
			payResult.setMessage("计算MAC1错误");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_cpuapduInt_hex(apduCmd);
			Log.v("alriLor", "计算MAC1:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_MAC1);
				payResult.setMessage("计算MAC1错误");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_MAC1);
			payResult.setMessage("计算MAC1错误");
			return payResult;
		}
		String Res8070_PSAM_TradeSN, Res8070_PSAM_MAC1;
		// The first 4 bytes are taken as the PSAM serial and the next 4 as MAC1; both are copied
		// unchanged into the debit command.
		Res8070_PSAM_TradeSN = resultStrArray[1].substring(0, 8);
		Log.v("alriLor", "PSAM 流水:Res8070_PSAM_TradeSN===" + Res8070_PSAM_TradeSN);
		Res8070_PSAM_MAC1 = resultStrArray[1].substring(8, 16);
		Log.v("alriLor", "PSAM MAC1:Res8070_PSAM_MAC1===" + Res8070_PSAM_MAC1);
		// 扣款
		apduCmd = "8054" + "01" + "000F" + Res8070_PSAM_TradeSN + tradeTime
				+ Res8070_PSAM_MAC1;
		// Lc 0F is 15 bytes: PSAM serial 4, tradeTime 7 and MAC1 4, which again needs tradeTime to
		// be 14 hex characters.
		Log.v("alriLor", "扣款:apduCmd===" + apduCmd);
		result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
		Log.v("alriLor", "扣款:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			payResult.setCode(AlriLorError.ERR_DEDUCTION);
			payResult.setMessage("扣款失败");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_procommandInt_hex(apduCmd, 7);
			Log.v("alriLor", "扣款:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				payResult.setCode(AlriLorError.ERR_DEDUCTION);
				payResult.setMessage("扣款失败");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			payResult.setCode(AlriLorError.ERR_DEDUCTION);
			payResult.setMessage("扣款失败");
			return payResult;
		}
		String Res8054_TAC, Res8054_MAC2;
		// TAC is only logged; MAC2, the following 4 bytes, is the value sent back for checking.
		Res8054_TAC = resultStrArray[1].substring(0, 8);
		Log.v("alriLor", "TAC:Res8054_TAC===" + Res8054_TAC);
		Res8054_MAC2 = resultStrArray[1].substring(8, 16);
		Log.v("alriLor", "MAC2:Res8054_MAC2===" + Res8054_MAC2);
		// 校验MAC2
		apduCmd = "8072" + "0000" + "04" + Res8054_MAC2;
		// Lc 04 carries the 4-byte MAC2 from the debit reply.
		Log.v("alriLor", "校验MAC2:apduCmd===" + apduCmd);
		result = BasicOper.dc_cpuapduInt_hex(apduCmd);
		Log.v("alriLor", "校验MAC2:result===" + result);
		resultStrArray = result.split("\\|", -1);
		if (!resultStrArray[0].equals(AlriLorError.OK)) {
			Log.v("alriLor", "校验MAC2失败");
			// Failures of the MAC2 step set the literal code "0020" instead of an AlriLorError
			// constant, and they arrive after the card's 8054 reply has already ended in 9000.
			payResult.setCode("0020");
			payResult.setMessage("校验MAC2失败");
			return payResult;
		}
		if (resultStrArray[1].length() == 4 && resultStrArray[1].startsWith("61")) {
			// 返回长度为61XX，则用00C00000XX向卡发送取数据命令。
			apduCmd = "00C00000" + resultStrArray[1].substring(2);
			result = BasicOper.dc_cpuapduInt_hex(apduCmd);
			Log.v("alriLor", "校验MAC2:result===" + result);
			resultStrArray = result.split("\\|", -1);
			if (!resultStrArray[0].equals(AlriLorError.OK)) {
				Log.v("alriLor", "校验MAC2失败");
				payResult.setCode("0020");
				payResult.setMessage("校验MAC2失败");
				return payResult;
			}
		}
		if (!resultStrArray[1].endsWith("9000")) {
			Log.v("alriLor", "校验MAC2失败");
			payResult.setCode("0020");
			payResult.setMessage("校验MAC2失败");
			return payResult;
		}
		// Reached only once every command, including any 61XX follow-up, has returned OK from the
		// native call and a 9000 status.
		payResult.setCode(AlriLorError.OK);
		payResult.setMessage("成功");
		return payResult;
	}
}

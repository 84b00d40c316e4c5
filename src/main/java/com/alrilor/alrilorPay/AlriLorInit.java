/*
 * Brings up a PSAM card in the reader through BasicOper and returns an InitResultBean holding a
 * result code, a message and, on success, two identifiers read from the card. Init picks the slot
 * or scans for one and defaults the baud rate. psamInit sets slot, voltage and baud, resets the
 * card and sends a fixed series of APDUs, and check1001 sends the last one. Every BasicOper call
 * returns a '|' separated string: the first field is a status compared with AlriLorError.OK, and
 * the second is the card response in hex. The first failing step stops the sequence and its error
 * code is returned.
 */
package com.alrilor.alrilorPay;

import android.util.Log;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.alrilorPay.bean.InitResultBean;

public class AlriLorInit {

    /**
     * A samSlot of 0 means scan slots 1 to 8 and return the first result whose code is OK; any
     * other samSlot gets a single attempt. A baud of 0 becomes 9600.
     */
    public static InitResultBean Init(int samSlot, int baud) {

        InitResultBean initResultBean = null;

        if (baud == 0) {
            baud = 9600;
        }

        if (samSlot == 0) {
            for (int i = 1; i < 9; i++) {
                initResultBean = psamInit(i, baud);
                if (initResultBean.getCode().equals(AlriLorError.OK)) {
                    return initResultBean;
                }
            }
        } else {
            return psamInit(samSlot, baud);
        }

        // Reached only when a scan found no OK slot, so this is the failure from the slot 8
        // attempt.
        return initResultBean;
    }

    private static InitResultBean psamInit(int samSlot, int baud) {

        InitResultBean initResultBean = new InitResultBean();

        // The increment is stored, so both dc_setcpu and dc_setcpupara get samSlot plus one: slot
        // 1 from Init reaches the reader as 2, and a scan covers 2 to 9.
        String strFormatSlot = BasicOper.dc_setcpu(++samSlot);
        Log.v("alriLor", "strFormatSlot===" + strFormatSlot);
        String strFormatVol = BasicOper.dc_SetCpuVoltage(0);
        Log.v("alriLor", "strFormatVol===" + strFormatVol);
        byte para;
        // 9600, 19200, 57600 and any unlisted rate all give 0x5C; only 38400 gives 0x14.
        switch (baud) {
            case 9600:
            case 57600:
                para = 0x5C;
                break;
            case 19200:
                para = 0x5C;
                break;
            case 38400:
                para = 0x14;
                break;
            default:
                para = 0x5C;
        }
        String strFormatBaud = BasicOper.dc_setcpupara(samSlot, 0, para);
        Log.v("alriLor", "strFormatBaud===" + strFormatBaud);

        // A limit of -1 keeps trailing empty fields, so a response ending in '|' still has an
        // empty string at index 1.
        String[] strArraySlot = strFormatSlot.split("\\|", -1);
        String[] strArrayVol = strFormatVol.split("\\|", -1);
        String[] strArrayBaud = strFormatBaud.split("\\|", -1);

        // All three setup calls have already run whatever their outcome, and a failure in any of
        // them is reported as the same ERR_SET_SLOT without saying which one.
        if (strArraySlot[0].equals(AlriLorError.OK)
                && strArrayVol[0].equals(AlriLorError.OK)
                && strArrayBaud[0].equals(AlriLorError.OK)) {

            // The card is reset only after the slot, voltage and baud settings all succeeded, and
            // only the status field of the reset is checked.
            String result = BasicOper.dc_cpureset_hex();
            Log.v("alriLor", "Psam卡复位result===" + result);
            String[] resultArray = result.split("\\|", -1);
            if (!resultArray[0].equals(AlriLorError.OK)) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_POWER_ON);
                initResultBean.setMessage("PSAM卡复位出错");
                return initResultBean;
            }
            //进入PSAM卡主控目录
            String apduCmd = "00A40000023F00";
            result = BasicOper.dc_cpuapduInt_hex(apduCmd);
            Log.v("alriLor", "进入PSAM卡主控目录result===" + result);
            resultArray = result.split("\\|", -1);
            if (!resultArray[0].equals(AlriLorError.OK)) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_CARD_MAIN);
                initResultBean.setMessage("进入PSAM卡主控目录出错");
                return initResultBean;
            }
            // A response of 61xx alone means more response bytes are waiting. xx is sent back as
            // the length in GET RESPONSE, so 6112 fetches with 00C0000012.
            if (resultArray[1].length() == 4 && resultArray[1].startsWith("61")) {
                result = BasicOper.dc_cpuapduInt_hex("00C00000" + resultArray[1].substring(2));
                Log.v("alriLor", "进入PSAM卡主控目录result===" + result);
                resultArray = result.split("\\|", -1);
                if (!resultArray[0].equals(AlriLorError.OK)) {
                    initResultBean.setCode(AlriLorError.ERR_PSAM_CARD_MAIN);
                    initResultBean.setMessage("进入PSAM卡主控目录出错");
                    return initResultBean;
                }
            }
            // Whether or not a fetch happened, the last response must end in 9000, so any other
            // final status word fails this step.
            if (!resultArray[1].endsWith("9000")) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_CARD_MAIN);
                initResultBean.setMessage("进入PSAM卡主控目录出错");
                return initResultBean;
            }
            //读取15文件
            apduCmd = "00B095000E";
            result = BasicOper.dc_cpuapduInt_hex(apduCmd);
            Log.v("alriLor", "读取PSAM卡15文件result===" + result);
            resultArray = result.split("\\|", -1);
            if (!resultArray[0].equals(AlriLorError.OK)) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_READ_15);
                initResultBean.setMessage("读取PSAM卡15文件出错");
                return initResultBean;
            }
            // Same 61xx fetch as for the main directory, now with the read-15 error code.
            if (resultArray[1].length() == 4 && resultArray[1].startsWith("61")) {
                result = BasicOper.dc_cpuapduInt_hex("00C00000" + resultArray[1].substring(2));
                Log.v("alriLor", "读取PSAM卡15文件result===" + result);
                resultArray = result.split("\\|", -1);
                if (!resultArray[0].equals(AlriLorError.OK)) {
                    initResultBean.setCode(AlriLorError.ERR_PSAM_READ_15);
                    initResultBean.setMessage("读取PSAM卡15文件出错");
                    return initResultBean;
                }
            }
            if (!resultArray[1].endsWith("9000")) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_READ_15);
                initResultBean.setMessage("读取PSAM卡15文件出错");
                return initResultBean;
            }
            // The PSAM id is the first 20 hex characters of the response data, that is 10 bytes.
            String EF15_PSAM_Id = resultArray[1].substring(0, 20);
            Log.v("alriLor", "EF15_PSAM_Id===" + EF15_PSAM_Id);
            //读取16文件
            apduCmd = "00B0960006";
            result = BasicOper.dc_cpuapduInt_hex(apduCmd);
            Log.v("alriLor", "读取PSAM卡16文件result===" + result);
            resultArray = result.split("\\|", -1);
            if (!resultArray[0].equals(AlriLorError.OK)) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_READ_16);
                initResultBean.setMessage("读取PSAM卡16文件出错");
                return initResultBean;
            }
            if (resultArray[1].length() == 4 && resultArray[1].startsWith("61")) {
                result = BasicOper.dc_cpuapduInt_hex("00C00000" + resultArray[1].substring(2));
                Log.v("alriLor", "读取PSAM卡16文件result===" + result);
                resultArray = result.split("\\|", -1);
                if (!resultArray[0].equals(AlriLorError.OK)) {
                    initResultBean.setCode(AlriLorError.ERR_PSAM_READ_16);
                    initResultBean.setMessage("读取PSAM卡16文件出错");
                    return initResultBean;
                }
            }
            if (!resultArray[1].endsWith("9000")) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_READ_16);
                initResultBean.setMessage("读取PSAM卡16文件出错");
                return initResultBean;
            }
            // The terminal id is the first 12 hex characters, 6 bytes, of the read-16 data.
            String EF16_PSAM_TermId = resultArray[1].substring(0, 12);
            Log.v("alriLor", "EF16_PSAM_TermId===" + EF16_PSAM_TermId);
            //读取1001文件
            initResultBean = check1001();
            if (!initResultBean.getCode().equals(AlriLorError.OK)) {
                return initResultBean;
            }
            initResultBean.setPSAM_Id(EF15_PSAM_Id);
            initResultBean.setPSAM_TermId(EF16_PSAM_TermId);
            return initResultBean;
        } else {
            initResultBean.setCode(AlriLorError.ERR_SET_SLOT);
            initResultBean.setMessage("设置卡槽出错");
            return initResultBean;
        }
    }

    /**
     * Sets no slot and resets no card itself; in psamInit it runs only after those steps and both
     * reads succeeded. Every failure, including a bad final status word, gives ERR_PSAM_READ_1001,
     * and success gives OK with its message.
     */
    public static InitResultBean check1001(){
        InitResultBean initResultBean = new InitResultBean();
        String apduCmd = "00A40000021001";
        String result = BasicOper.dc_cpuapduInt_hex(apduCmd);
        Log.v("alriLor", "选择PSAM卡1001文件result===" + result);
        String[] resultArray = result.split("\\|", -1);
        if (!resultArray[0].equals(AlriLorError.OK)) {
            initResultBean.setCode(AlriLorError.ERR_PSAM_READ_1001);
            initResultBean.setMessage("读取PSAM卡1001文件出错");
            return initResultBean;
        }
        // Same 61xx handling as in psamInit.
        if (resultArray[1].length() == 4 && resultArray[1].startsWith("61")) {
            result = BasicOper.dc_cpuapduInt_hex("00C00000" + resultArray[1].substring(2));
            Log.v("alriLor", "选择PSAM卡1001文件result===" + result);
            resultArray = result.split("\\|", -1);
            if (!resultArray[0].equals(AlriLorError.OK)) {
                initResultBean.setCode(AlriLorError.ERR_PSAM_READ_1001);
                initResultBean.setMessage("读取PSAM卡1001文件出错");
                return initResultBean;
            }
        }
        if (!resultArray[1].endsWith("9000")) {
            initResultBean.setCode(AlriLorError.ERR_PSAM_READ_1001);
            initResultBean.setMessage("读取PSAM卡1001文件出错");
            return initResultBean;
        }
        initResultBean.setCode(AlriLorError.OK);
        initResultBean.setMessage("成功");
        return initResultBean;
    }
}

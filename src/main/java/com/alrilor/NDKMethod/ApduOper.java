/*
 * Instance wrapper over BasicOper's static calls: it opens a reader connection, passes a command
 * ID and string to dc_fingerprint_io_control_hex, and exits.
 */
package com.alrilor.NDKMethod;

import android.content.Context;

public class ApduOper {
    public int dc_open(String p_nIpAddr,Context context, String serialname, int baud) {
        return BasicOper.dc_open(p_nIpAddr, context, serialname, baud);
    }

    public String dc_io_control(int iCmdID, String szCmd) {
        return BasicOper.dc_fingerprint_io_control_hex(iCmdID, szCmd);
    }

    public int dc_exit() {
        return BasicOper.dc_exit();
    }

}

/*
 * Provides two static power actions: shutdown opens the reader module on a fixed device path at
 * 115200 baud and, only on a positive return, tells the module the main device is about to power
 * off and then switches off the SAM module; restart asks PowerManager to reboot the device.
 */
package com.alrilor.emv.dcrf32;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.alrilor.NDKMethod.BasicOper;

public class ShutdownOrRestart {

    /**
     * 关机
     */
    public static void shutdown() {
        int ret = BasicOper.dc_open("COM", null, "/dev/dc_spi32765.0", 115200);
        Log.v("HomeActivity", "ret==" + ret);
        if (ret > 0) {
            String s = BasicOper.dc_NotifyMainAppState(1);  // 通知模块，主设备准备关机
            Log.v("HomeActivity", "s==" + s);
            String s1 = BasicOper.dc_ModulePowerControl(0x00000101,
                    0);// SAM卡模块 关机
            Log.v("HomeActivity", "s1==" + s1);
        }
    }

    /**
     * 重启
     * @param context
     */
    public static void restart(Context context)
    {   PowerManager pManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(pManager!=null)
            pManager.reboot(null);
    }
}

/*
 * Checks ApduOper open, forward and exit against ShadowBasicOper, and checks that
 * ShutdownOrRestart leaves the expected app state and module power before a reboot.
 */
package com.alrilor.NDKMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.alrilor.emv.dcrf32.ShutdownOrRestart;
import com.alrilor.stubs.ShadowBasicOper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void emptyReader() {
        ShadowBasicOper.reset();
    }

    @Test
    public void apduOperOpensForwardsAndCloses() {
        ApduOper oper = new ApduOper();
        // An empty serial name fails the open with -1.
        assertEquals(-1, oper.dc_open("COM", null, "", 115200));

        assertTrue(oper.dc_open("COM", null, "/dev/ttyHSL1", 115200) > 0);
        // The expected reply is the command ID padded to four digits, followed by the data and
        // "13".
        assertEquals("0000|0007A1B2" + "13", oper.dc_io_control(7, "A1B2"));
        assertEquals(0, oper.dc_exit());

        // After exit, commands return status 0001 with no data, and a second exit returns -1.
        assertEquals("0001|", oper.dc_io_control(7, "A1B2"));
        assertEquals(-1, oper.dc_exit());
    }

    @Test
    public void shutdownPowersTheSamModuleOffAndRestartReboots() {
        ShutdownOrRestart.shutdown();

        assertEquals("1", ShadowBasicOper.appState());
        // ShadowBasicOper records the last power state for each module number; this one must have
        // been set to 0.
        assertEquals(Integer.valueOf(0), ShadowBasicOper.modulePower(0x00000101));

        Context context = RuntimeEnvironment.getApplication();
        ShutdownOrRestart.restart(context);
        // Robolectric counts PowerManager reboots; restart must cause exactly one.
        assertEquals(1, shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }
}

package com.alrilor.stubs;

import com.alrilor.driver.utils.HexDump;
import com.example.ztdemo.ZtPinpad;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

/**
 * Stand-in for the PIN pad behind ZtPinpad's native library (a device): opened on a named port,
 * it draws random numbers, answered as {"0", hex} ({"-1"} while closed).
 */
@Implements(ZtPinpad.class)
public class ShadowZtPinpad {

    private static final SecureRandom RANDOM = new SecureRandom();
    private boolean open;

    @Implementation
    protected int Open(String strPortPath, int nControlPin, int[] nReserved) {
        open = strPortPath != null && !strPortPath.isEmpty();
        return open ? 0 : -1;
    }

    @Implementation
    protected int Close() {
        if (!open) {
            return -1;
        }
        open = false;
        return 0;
    }

    @Implementation
    protected String[] GetRandom(int nRandType, int nRandLen) {
        if (!open || nRandLen <= 0) {
            return new String[]{"-1"};
        }
        byte[] random = new byte[nRandLen];
        RANDOM.nextBytes(random);
        return new String[]{"0", HexDump.toHexString(random)};
    }
}

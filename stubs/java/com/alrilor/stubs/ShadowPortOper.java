package com.alrilor.stubs;

import com.alrilor.driver.PortOper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for PortOper's native library (the reader's driver): it keeps how many times the
 * app confirmed that USB permission was granted.
 */
@Implements(PortOper.class)
public class ShadowPortOper {

    private static int confirmations;

    public static synchronized void reset() {
        confirmations = 0;
    }

    public static synchronized int confirmations() {
        return confirmations;
    }

    @Implementation
    protected static synchronized int dc_permissions_confirm() {
        confirmations++;
        return 0;
    }
}

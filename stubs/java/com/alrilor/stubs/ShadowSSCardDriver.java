package com.alrilor.stubs;

import com.alrilor.NDKMethod.SSCardDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;

/**
 * Stand-in for SSCardDriver's native multi-card driver (a device): a social-security card a
 * test inserts, whose basic data iReadCardBas copies out as a NUL-ended GBK string.
 */
@Implements(SSCardDriver.class)
public class ShadowSSCardDriver {

    private static String basicData;

    /** inserts a card with this basic data, or removes it with null */
    public static synchronized void insertCard(String data) {
        basicData = data;
    }

    @Implementation
    protected static synchronized long iReadCardBas(int iPort, byte[] outRetArray) {
        if (basicData == null) {
            return -11;
        }
        byte[] data = basicData.getBytes(Charset.forName("GBK"));
        if (data.length >= outRetArray.length) {
            return -2;
        }
        System.arraycopy(data, 0, outRetArray, 0, data.length);
        outRetArray[data.length] = 0;
        return 0;
    }
}

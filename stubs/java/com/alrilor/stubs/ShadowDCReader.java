package com.alrilor.stubs;

import com.alrilor.NDKMethod.DCReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for DCReader's native library (a device): the card on the reader holds the priority
 * levels of its SIEF05 records, which iReadSIEF05 copies out.
 */
@Implements(DCReader.class)
public class ShadowDCReader {

    private static byte[] levels;

    /** places a card whose SIEF05 records carry these priority levels, or none with null */
    public static synchronized void placeCard(byte[] priorityLevels) {
        levels = priorityLevels == null ? null : priorityLevels.clone();
    }

    @Implementation
    protected static synchronized long iReadSIEF05(byte[] prilevel) {
        if (levels == null) {
            return -1;
        }
        System.arraycopy(levels, 0, prilevel, 0, Math.min(levels.length, prilevel.length));
        return 0;
    }
}

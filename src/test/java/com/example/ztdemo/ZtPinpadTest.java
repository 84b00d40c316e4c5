package com.example.ztdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZtPinpadTest {

    @Test
    public void openedPinPadGivesEightRandomBytes() {
        ZtPinpad pinpad = new ZtPinpad();
        assertEquals(0, pinpad.Open("/dev/ttyS1", 0, new int[4]));

        String[] first = pinpad.GetRandom();
        String[] second = pinpad.GetRandom();

        assertEquals("0", first[0]);
        assertEquals(16, first[1].length());
        assertNotEquals(first[1], second[1]);
        assertEquals(0, pinpad.Close());
    }
}

/*
 * Checks three reader bindings under Robolectric against shadow classes: social-security basic
 * data comes back as GBK text in the caller's array, the SIEF05 read copies 25 bytes into the
 * output, and the keypad returns pressed keys only after it has been activated.
 */
package com.alrilor.NDKMethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alrilor.stubs.ShadowDCReader;
import com.alrilor.stubs.ShadowNewlandKeyboard;
import com.alrilor.stubs.ShadowSSCardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class CardBindingsTest {

    @Test
    public void socialSecurityCardBasicDataLandsInTheArray() {
        ShadowSSCardDriver.insertCard("110101199001011234|张三|410100|");
        byte[] out = new byte[256];

        assertEquals(0, SSCardDriver.iReadCardBas(1, out));

        // The output array starts zero-filled, so the first zero byte marks the end of the
        // returned text. The loop relies on a zero byte appearing within the 256 bytes.
        int end = 0;
        while (out[end] != 0) {
            end++;
        }
        assertEquals("110101199001011234|张三|410100|", new String(out, 0, end, Charset.forName("GBK")));
    }

    @Test
    public void sief05PriorityLevelsLandInTheArray() {
        byte[] levels = new byte[25];
        levels[0] = 1;
        levels[1] = 3;
        ShadowDCReader.placeCard(levels);
        byte[] out = new byte[25];

        assertEquals(0, DCReader.iReadSIEF05(out));
        assertArrayEquals(levels, out);
    }

    @Test
    public void keypadGivesThePressedKeysOnceActivated() {
        ShadowNewlandKeyboard.reset();
        ShadowNewlandKeyboard.press("8520");
        // Before activation the keypad returns status 0001 with no data, even though keys were
        // pressed.
        assertEquals("0001|", NewlandKeyboard.dc_nl_keyboard_inputPasswordPlaintext(30));

        assertEquals("0000|", NewlandKeyboard.dc_nl_keyboard_activationKey(1, 0, 1));
        // After activation the same keys come back as data after status 0000.
        assertEquals("0000|8520", NewlandKeyboard.dc_nl_keyboard_inputPasswordPlaintext(30));
    }
}

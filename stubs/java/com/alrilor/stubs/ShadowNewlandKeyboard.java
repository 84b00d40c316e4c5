package com.alrilor.stubs;

import com.alrilor.NDKMethod.NewlandKeyboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the key pad behind NewlandKeyboard's native library (a device): it is activated
 * with a master key index 1-4 and a work key index 0-11, and plain-text input gives back the
 * keys a test pressed, as "status|keys".
 */
@Implements(NewlandKeyboard.class)
public class ShadowNewlandKeyboard {

    private static boolean activated;
    private static String pressed = "";

    public static synchronized void reset() {
        activated = false;
        pressed = "";
    }

    /** the user presses these keys */
    public static synchronized void press(String keys) {
        pressed += keys;
    }

    @Implementation
    protected static synchronized String dc_nl_keyboard_activationKey(int blockMasterKey, int blockSubkeyValue, int playVoice) {
        activated = blockMasterKey >= 1 && blockMasterKey <= 4 && blockSubkeyValue >= 0 && blockSubkeyValue <= 11;
        return activated ? "0000|" : "0001|";
    }

    @Implementation
    protected static synchronized String dc_nl_keyboard_inputPasswordPlaintext(int blockOutTime) {
        if (!activated) {
            return "0001|";
        }
        if (pressed.isEmpty()) {
            return "0002|";
        }
        String keys = pressed;
        pressed = "";
        return "0000|" + keys;
    }
}

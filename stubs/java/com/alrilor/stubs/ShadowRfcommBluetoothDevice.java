package com.alrilor.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;

/**
 * Stand-in for the host part Robolectric lacks: an insecure RFCOMM socket to a remote
 * Bluetooth device. Each call gives a new socket of Robolectric's ShadowBluetoothSocket kind,
 * tied to this device, whose other end (getInputStreamFeeder, getOutputStreamSink) a test
 * plays as the remote device. Everything else stays with Robolectric's ShadowBluetoothDevice.
 */
@Implements(BluetoothDevice.class)
public class ShadowRfcommBluetoothDevice extends ShadowBluetoothDevice {

    private static BluetoothSocket lastSocket;

    @RealObject
    private BluetoothDevice device;

    /** the socket last handed out, the test's way to the remote end */
    public static synchronized BluetoothSocket lastSocket() {
        return lastSocket;
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, device));
        synchronized (ShadowRfcommBluetoothDevice.class) {
            lastSocket = socket;
        }
        return socket;
    }
}

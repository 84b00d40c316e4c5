package com.alrilor.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the host part Robolectric lacks: an insecure RFCOMM socket to a remote
 * Bluetooth device. Each call gives a new socket of Robolectric's ShadowBluetoothSocket kind,
 * tied to this device, whose other end (getInputStreamFeeder, getOutputStreamSink) a test
 * plays as the remote device. As on Android, no socket is made while Bluetooth is off, a
 * device that a test puts out of range refuses the connection, and a device may take a while
 * to bond after the request. Everything else stays with Robolectric's ShadowBluetoothDevice.
 */
@Implements(BluetoothDevice.class)
public class ShadowRfcommBluetoothDevice extends ShadowBluetoothDevice {

    private static BluetoothSocket lastSocket;

    @RealObject
    private BluetoothDevice device;

    private boolean inRange = true;
    private long bondDelay = -1;
    private long bondRequested;

    /** the socket last handed out, the test's way to the remote end */
    public static synchronized BluetoothSocket lastSocket() {
        return lastSocket;
    }

    /** a device out of range refuses the connections made to it from now on */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    /** the device is bonded this many milliseconds after a bond request */
    public void setBondDelay(long millis) {
        bondDelay = millis;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        if (bondDelay < 0) {
            return super.createBond();
        }
        bondRequested = System.currentTimeMillis();
        return true;
    }

    @Implementation
    @Override
    protected int getBondState() {
        if (bondDelay >= 0 && bondRequested > 0 && System.currentTimeMillis() - bondRequested >= bondDelay) {
            return BluetoothDevice.BOND_BONDED;
        }
        return super.getBondState();
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, device));
        if (!inRange) {
            // Robolectric's socket fails its connect only once closed, with this exception
            ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("device out of range"));
            socket.close();
        }
        synchronized (ShadowRfcommBluetoothDevice.class) {
            lastSocket = socket;
        }
        return socket;
    }
}

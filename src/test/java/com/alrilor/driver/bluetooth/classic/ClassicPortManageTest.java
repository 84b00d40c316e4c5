/*
 * Tests ClassicPortManage, reached through IPortManage, over shadowed Bluetooth. It covers the
 * init return codes, pairing with a fixed PIN, bytes written to and read from the RFCOMM socket,
 * the read, available and clear rules, and close after the link has already dropped. It ends by
 * checking that BluetoothClassicManagerOptimized.connect waits for a device whose bond completes
 * late.
 */
package com.alrilor.driver.bluetooth.classic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.alrilor.driver.IPortManage;
import com.alrilor.driver.bluetooth.classic.sub.BluetoothClassicManagerOptimized;
import com.alrilor.stubs.ShadowRfcommBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClassicPortManageTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final String LATE_ADDRESS = "AA:BB:CC:DD:EE:01";

    @Test
    public void portPairsConnectsAndCarriesBytes() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        IPortManage port = new ClassicPortManage();
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, init returns -5; once the adapter is on, the same address in
        // lowercase is refused with -3.
        assertEquals(-5, port.init(RuntimeEnvironment.getApplication(), ADDRESS));
        shadowOf(adapter).setEnabled(true);
        assertEquals(-3, port.init(RuntimeEnvironment.getApplication(), "aa:bb:cc:dd:ee:ff"));

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setCreatedBond(true);
        // A device that accepts bonding is paired with the PIN "0000" and ends up bonded by the
        // time init returns 0.
        assertEquals(0, port.init(RuntimeEnvironment.getApplication(), ADDRESS));
        assertArrayEquals("0000".getBytes(), shadowOf(device).getPin());
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());

        // The stub keeps the last socket a device created, which gives the test the remote end of
        // the port's socket.
        BluetoothSocket socket = ShadowRfcommBluetoothDevice.lastSocket();
        ShadowBluetoothSocket remote = shadowOf(socket);
        assertEquals(0, port.write(new byte[]{0x01, 0x02, 0x03}, 1000));
        byte[] sent = new byte[3];
        assertEquals(3, remote.getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03}, sent);

        remote.getInputStreamFeeder().write(new byte[]{0x0A, 0x0B, 0x0C, 0x0D, 0x0E});
        // Five bytes arrive; reading three returns the first three and leaves two buffered.
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C}, port.read(3, 2000));
        assertEquals(2, port.available());
        // A read for more than is buffered returns null after its 200 ms timeout and consumes
        // nothing, so both bytes are still there.
        assertNull(port.read(3, 200));
        assertEquals(2, port.available());
        port.clear();
        assertEquals(0, port.available());

        // the link drops before close: the socket is closed all the same
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling delivers the disconnect broadcast, and the short sleep gives any work it starts
        // time to run before close.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(0, port.close());
        assertFalse(socket.isConnected());
        // After close, write returns -1.
        assertEquals(-1, port.write(new byte[]{0x01}, 1000));
        assertEquals(0, port.release());

        // a device that bonds 300 ms after the request, awaited in the caller's unit
        ((ShadowRfcommBluetoothDevice) Shadow.extract(adapter.getRemoteDevice(LATE_ADDRESS))).setBondDelay(300);
        BluetoothClassicManagerOptimized manager = BluetoothClassicManagerOptimized.getInstance(RuntimeEnvironment.getApplication());
        // connect takes its timeout with a unit, here 5 seconds, well over the 300 ms bond delay,
        // and returns 0.
        assertEquals(0, manager.connect(LATE_ADDRESS, 5, TimeUnit.SECONDS));
        manager.close();
    }
}

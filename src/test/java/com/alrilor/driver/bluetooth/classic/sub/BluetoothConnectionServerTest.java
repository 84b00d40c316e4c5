/*
 * Tests BluetoothConnectionServer, which connects to a device off the test thread, reports its
 * state to a listener and passes received bytes to it. It also tests BluetoothSocketManager, a
 * shared singleton that records which socket is connected for each device address. The listener
 * collects state codes and bytes that arrive from other threads, and await polls until the
 * expected callback shows up. As the tests observe, a connection reports 1 then 2 on success, 1
 * then 0 on failure, and -1 once stopped. Stopping one server also closes another server's socket.
 */
package com.alrilor.driver.bluetooth.classic.sub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alrilor.stubs.ShadowRfcommBluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionServerTest {

    /**
     * Written from the server's threads and read by the test thread, hence a copy-on-write list.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * Guarded by locking on the stream itself, both where bytes are added and where the test reads
     * them.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final BluetoothConnectionServer.IBluetoothServerListener listener =
            new BluetoothConnectionServer.IBluetoothServerListener() {
                @Override
                public void dataReceive(byte[] data) {
                    synchronized (received) {
                        received.writeBytes(data);
                    }
                }

                @Override
                public void connectionStateChange(int status) {
                    states.add(status);
                }
            };

    @Before
    public void enableBluetooth() {
        // Each test starts with the adapter on; failedConnectIsReported turns it off partway
        // through.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about 5 seconds in all, and returns quietly on
        // timeout so that the assertion that follows reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void linkConnectsPassesDataBothWaysAndStops() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        BluetoothConnectionServer server = new BluetoothConnectionServer();
        server.setBluetoothServerListener(listener);

        server.connect(device);
        await(() -> states.contains(2));
        // Exactly two states are expected, 1 then 2, with nothing repeated.
        assertEquals(List.of(1, 2), states);
        BluetoothSocket socket = ShadowRfcommBluetoothDevice.lastSocket();
        // A connected link is registered with the shared socket manager.
        assertTrue(BluetoothSocketManager.getInstance().isSocketConnected(socket));

        ShadowBluetoothSocket remote = shadowOf(socket);
        remote.getInputStreamFeeder().write(new byte[]{0x11, 0x22, 0x33});
        await(() -> received.size() >= 3);
        synchronized (received) {
            assertArrayEquals(new byte[]{0x11, 0x22, 0x33}, received.toByteArray());
        }
        // write returns true, and the same bytes appear on the remote end's output sink.
        assertTrue(server.write(new byte[]{0x44, 0x55}));
        byte[] sent = new byte[2];
        assertEquals(2, remote.getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[]{0x44, 0x55}, sent);

        server.stop();
        // This is checked right after stop with no await, so -1 must have been reported by the
        // time stop returns.
        assertTrue(states.contains(-1));
        assertFalse(BluetoothSocketManager.getInstance().isSocketConnected(socket));
        // Once the server is stopped, its socket is no longer marked connected and write returns
        // false.
        assertFalse(server.write(new byte[]{0x01}));
    }

    @Test
    public void failedConnectIsReported() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:AA");
        ((ShadowRfcommBluetoothDevice) Shadow.extract(device)).setInRange(false);
        BluetoothConnectionServer server = new BluetoothConnectionServer();
        server.setBluetoothServerListener(listener);

        server.connect(device);
        await(() -> states.contains(0));
        assertEquals(List.of(1, 0), states);

        // with Bluetooth off no socket can be made at all
        states.clear();
        shadowOf(adapter).setEnabled(false);
        server.connect(adapter.getRemoteDevice("11:22:33:44:55:AB"));
        await(() -> states.contains(0));
        // The failure path reports the same two states whether the socket could not be made or
        // could not connect.
        assertEquals(List.of(1, 0), states);
    }

    @Test
    public void stopWithTwoLinksOpenClosesBoth() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothConnectionServer first = new BluetoothConnectionServer();
        BluetoothConnectionServer second = new BluetoothConnectionServer();
        first.setBluetoothServerListener(listener);
        second.setBluetoothServerListener(listener);
        first.connect(adapter.getRemoteDevice("11:22:33:44:55:88"));
        await(() -> first.getState() == 2);
        // lastSocket returns the most recent socket, so it is read right after each connect.
        BluetoothSocket firstSocket = ShadowRfcommBluetoothDevice.lastSocket();
        second.connect(adapter.getRemoteDevice("11:22:33:44:55:99"));
        await(() -> second.getState() == 2);
        BluetoothSocket secondSocket = ShadowRfcommBluetoothDevice.lastSocket();

        // Only the first server is stopped, yet both sockets, registered in the shared manager,
        // must end up unmarked and closed.
        first.stop();
        assertTrue(states.contains(-1));
        for (BluetoothSocket socket : List.of(firstSocket, secondSocket)) {
            assertFalse(BluetoothSocketManager.getInstance().isSocketConnected(socket));
            assertFalse(socket.isConnected());
        }
    }

    @Test
    public void managerKeepsOneConnectedSocketPerDevice() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:77");
        BluetoothSocketManager manager = BluetoothSocketManager.getInstance();
        // Two sockets are made for the same device address.
        BluetoothSocket first = device.createInsecureRfcommSocketToServiceRecord(null);
        BluetoothSocket second = device.createInsecureRfcommSocketToServiceRecord(null);

        // The first registration returns true. A second connected socket for the same address
        // returns false, yet still takes the place of the first, as the next lines show.
        assertTrue(manager.registerSocket(first, BluetoothSocketManager.SOCKET_CONNECTED));
        assertFalse(manager.registerSocket(second, BluetoothSocketManager.SOCKET_CONNECTED));

        assertFalse(manager.isSocketConnected(first));
        assertTrue(manager.isSocketConnected(second));
        // containSockets lists one socket for the address, so the replaced socket is gone.
        assertEquals(1, manager.containSockets("11:22:33:44:55:77").size());
        // registering the same socket again keeps it
        assertTrue(manager.registerSocket(second, BluetoothSocketManager.SOCKET_CONNECTED));
        assertTrue(manager.isSocketConnected(second));
        second.connect(); // throws on a closed socket
        // Unregistering the last socket of an address leaves nothing listed for it.
        manager.unregisterSocket(second);
        assertTrue(manager.containSockets("11:22:33:44:55:77").isEmpty());
    }
}

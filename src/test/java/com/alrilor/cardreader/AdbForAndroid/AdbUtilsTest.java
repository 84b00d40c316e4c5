/*
 * Exercises AdbUtils, a singleton that binds a local socket name, reports each client connection
 * to an AdbInfoListener, passes the client's bytes to it and writes bytes back. It has a first
 * channel (init, sendData, freeAdbSource) and a second one (initSecond, sendDataSecond,
 * freeAdbSourceSecond). Recorder turns the listener callbacks into a queue that the test thread
 * waits on, and LocalSocket clients play the remote side. The main test runs both channels, closes
 * the clients and frees both channels, then checks that the server threads end and that the name
 * can be bound again. The other test checks that nothing binds while the ADB setting is 0.
 */
package com.alrilor.cardreader.AdbForAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdbUtilsTest {

    private static final String SOCKET_NAME = "alrilor-adb";
    private final Context context = RuntimeEnvironment.getApplication();

    /** what the channel hands to its listener, in order */
    private static class Recorder implements AdbInfoListener {
        /**
         * Callbacks come from a server thread, so they are queued here and taken in order by the
         * test thread through next.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        volatile Thread serverThread;

        @Override
        public void connectState(boolean isConnected) {
            // Remembers the thread that announced the connection, so the test can join it after
            // freeing and check that it has ended.
            serverThread = Thread.currentThread();
            events.add("connected " + isConnected);
        }

        @Override
        public void receiveInfo(AdbReceiveData adbReceiveData) {
            // Copies only the first getDataLen bytes, so the recorded array can be compared whole
            // with what the client wrote.
            events.add(Arrays.copyOf(adbReceiveData.getData(), adbReceiveData.getDataLen()));
        }

        Object next() throws InterruptedException {
            // Waits at most 10 seconds and yields null when nothing came, so a missing callback
            // fails the assertion instead of hanging the test.
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    private static byte[] read(LocalSocket socket, int length) throws Exception {
        byte[] data = new byte[length];
        InputStream in = socket.getInputStream();
        // One read can return fewer bytes than asked for, so it keeps reading until all length
        // bytes have arrived.
        for (int read = 0; read < length; ) {
            read += in.read(data, read, length - read);
        }
        return data;
    }

    /** a client connects, is announced, and its bytes reach the listener exactly */
    private static LocalSocket connectAndSend(Recorder listener, byte[] data) throws Exception {
        LocalSocket client = new LocalSocket();
        client.connect(new LocalSocketAddress(SOCKET_NAME));
        assertEquals("connected true", listener.next());
        client.getOutputStream().write(data);
        assertArrayEquals(data, (byte[]) listener.next());
        return client;
    }

    /** whether a pool thread is still in ServerThread.run or ServerThreadSecond.run after a short wait */
    private static boolean serverLoopRunning() throws InterruptedException {
        // Checks up to 100 times, 20 ms apart, about 2 seconds in all. It returns false at the
        // first check where no thread has a run frame in a class whose name starts with
        // ServerThread's name; that prefix also matches ServerThreadSecond and nested classes.
        for (int i = 0; i < 100; i++) {
            boolean running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    running |= frame.getClassName().startsWith(ServerThread.class.getName())
                            && frame.getMethodName().equals("run");
                }
            }
            if (!running) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    public void bothChannelsCarryBytesEachWayAndAreFreed() throws Exception {
        // With the ADB setting at 1, init binds the name and returns 0; the last test shows it
        // returns -1 when the setting is 0.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        AdbUtils adb = AdbUtils.getInstance();

        Recorder first = new Recorder();
        assertEquals(0, adb.init(context, first, SOCKET_NAME));
        // no client yet: nothing to send to
        adb.sendData("early".getBytes());
        LocalSocket firstClient = connectAndSend(first, new byte[]{0x01, 0x02, 0x03});
        adb.sendData("first".getBytes());
        assertArrayEquals("first".getBytes(), read(firstClient, 5));

        Recorder second = new Recorder();
        // The second channel binds the same name while the first client is still connected, and
        // the next client connection is announced to the second listener.
        assertEquals(0, adb.initSecond(context, second, SOCKET_NAME));
        LocalSocket secondClient = connectAndSend(second, new byte[]{0x7F, 0x00});
        adb.sendDataSecond("second".getBytes());
        assertArrayEquals("second".getBytes(), read(secondClient, 6));

        firstClient.close();
        secondClient.close();
        // Closing both clients is expected to end the server loops even before either channel is
        // freed.
        assertFalse(serverLoopRunning());
        assertEquals(0, adb.freeAdbSourceSecond());
        assertEquals(0, adb.freeAdbSource());
        // Once freeAdbSource has run, getInstance hands out a new object, so the old instance is
        // no longer the singleton.
        assertNotSame(adb, AdbUtils.getInstance());
        first.serverThread.join(2000);
        assertFalse(first.serverThread.isAlive());

        // the name is free again, and freeing ends the server that no client reached
        assertEquals(0, AdbUtils.getInstance().init(context, new Recorder(), SOCKET_NAME));
        assertEquals(0, AdbUtils.getInstance().freeAdbSource());
        assertFalse(serverLoopRunning());
    }

    @Test
    public void nothingIsBoundWhileAdbIsDisabled() {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        assertEquals(-1, AdbUtils.getInstance().init(context, new Recorder(), SOCKET_NAME));
    }
}

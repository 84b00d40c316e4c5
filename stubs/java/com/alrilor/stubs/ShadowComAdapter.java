package com.alrilor.stubs;

import android.os.SystemClock;

import com.alrilor.NDKMethod.ComAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ComAdapter's native serial port and the card reader on its other end (a device).
 * The reader answers each well-formed request frame (02, 4-byte length, command, sequence
 * number, payload, xor, 03) with a reply frame carrying the same command and sequence number,
 * status 00 and the payload. A detached reader takes what is written and never answers. A read
 * that finds too few bytes waits its timeout on the device clock and fails.
 */
@Implements(ComAdapter.class)
public class ShadowComAdapter {

    private static final Map<Long, Port> ports = new HashMap<>();
    private static long lastHandle;
    private static boolean readerAttached = true;

    private static class Port {
        boolean open;
        byte[] input = new byte[0];
    }

    /** forgets every port and attaches the reader; tests call it first */
    public static synchronized void reset() {
        ports.clear();
        readerAttached = true;
    }

    public static synchronized void setReaderAttached(boolean attached) {
        readerAttached = attached;
    }

    /** ports created and not yet destroyed */
    public static synchronized int livePorts() {
        return ports.size();
    }

    @Implementation
    protected static synchronized long nativeCreate() {
        lastHandle++;
        ports.put(lastHandle, new Port());
        return lastHandle;
    }

    @Implementation
    protected static synchronized int Open(long ptr, String path, int baud) {
        Port port = ports.get(ptr);
        if (port == null || path == null || path.isEmpty()) {
            return -1;
        }
        port.open = true;
        return 0;
    }

    @Implementation
    protected static synchronized int Write(long ptr, byte[] data, int len, int timeout) {
        Port port = ports.get(ptr);
        if (port == null || !port.open || len > data.length) {
            return -1;
        }
        byte[] reply = readerAttached ? reply(data, len) : null;
        if (reply != null) {
            ByteArrayOutputStream input = new ByteArrayOutputStream();
            input.writeBytes(port.input);
            input.writeBytes(reply);
            port.input = input.toByteArray();
        }
        return 0;
    }

    @Implementation
    protected static int Read(long ptr, byte[] data, int len, int timeout) {
        synchronized (ShadowComAdapter.class) {
            Port port = ports.get(ptr);
            if (port == null || !port.open) {
                return -1;
            }
            if (port.input.length >= len) {
                System.arraycopy(port.input, 0, data, 0, len);
                byte[] rest = new byte[port.input.length - len];
                System.arraycopy(port.input, len, rest, 0, rest.length);
                port.input = rest;
                return 0;
            }
        }
        SystemClock.sleep(timeout);
        return -1;
    }

    @Implementation
    protected static synchronized int Clear(long ptr) {
        Port port = ports.get(ptr);
        if (port == null) {
            return -1;
        }
        port.input = new byte[0];
        return 0;
    }

    @Implementation
    protected static synchronized int Close(long ptr) {
        Port port = ports.get(ptr);
        if (port == null) {
            return -1;
        }
        port.open = false;
        return 0;
    }

    @Implementation
    protected static synchronized void nativeDestroy(long ptr) {
        ports.remove(ptr);
    }

    /** the reader's reply to a request frame, or null when the frame is not well formed */
    private static byte[] reply(byte[] frame, int len) {
        if (len < 10 || frame[0] != 0x02 || frame[len - 1] != 0x03) {
            return null;
        }
        int dataLen = ((frame[1] & 0xff) << 24) | ((frame[2] & 0xff) << 16) | ((frame[3] & 0xff) << 8) | (frame[4] & 0xff);
        if (dataLen < 3 || dataLen != len - 7 || frame[len - 2] != xor(frame, len - 2)) {
            return null;
        }
        int replyLen = dataLen + 1;
        byte[] reply = new byte[replyLen + 7];
        reply[0] = 0x02;
        reply[1] = (byte) (replyLen >> 24);
        reply[2] = (byte) (replyLen >> 16);
        reply[3] = (byte) (replyLen >> 8);
        reply[4] = (byte) replyLen;
        System.arraycopy(frame, 5, reply, 5, 3);
        reply[8] = 0x00;
        System.arraycopy(frame, 8, reply, 9, dataLen - 3);
        reply[reply.length - 2] = xor(reply, reply.length - 2);
        reply[reply.length - 1] = 0x03;
        return reply;
    }

    private static byte xor(byte[] data, int len) {
        byte result = 0;
        for (int i = 0; i < len; i++) {
            result ^= data[i];
        }
        return result;
    }
}

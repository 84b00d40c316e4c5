package com.alrilor.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the host part Robolectric lacks: transfers on a device's IN endpoints
 * (Robolectric's UsbDeviceConnection only takes data out), and HID control transfers, where
 * Robolectric gives a fixed answer. The attached device is a stand-in too: a test queues the
 * packets it sends (devicesSends) and reads the packets it got (packetsReceived). An IN
 * transfer, bulk or a control request with the IN bit (0x80) set, takes the next queued packet,
 * at most the length asked, and fails when the device has sent nothing; any other transfer is
 * recorded as a packet received.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowHidUsbDeviceConnection extends ShadowUsbDeviceConnection {

    private static final Deque<byte[]> toHost = new ArrayDeque<>();
    private static final List<byte[]> fromHost = new ArrayList<>();

    public static synchronized void reset() {
        toHost.clear();
        fromHost.clear();
    }

    /** the device puts a packet on its IN endpoint */
    public static synchronized void deviceSends(byte[] packet) {
        toHost.add(packet.clone());
    }

    /** the packets the device got on its OUT endpoints, in order */
    public static synchronized List<byte[]> packetsReceived() {
        return new ArrayList<>(fromHost);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint == null) {
            return -1;
        }
        return transfer(endpoint.getDirection() == UsbConstants.USB_DIR_IN, buffer, offset, length);
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
            int length, int timeout) {
        return transfer((requestType & UsbConstants.USB_DIR_IN) != 0, buffer, 0, length);
    }

    private static synchronized int transfer(boolean in, byte[] buffer, int offset, int length) {
        if (!in) {
            byte[] packet = new byte[length];
            System.arraycopy(buffer, offset, packet, 0, length);
            fromHost.add(packet);
            return length;
        }
        byte[] packet = toHost.poll();
        if (packet == null) {
            return -1;
        }
        int count = Math.min(length, packet.length);
        System.arraycopy(packet, 0, buffer, offset, count);
        return count;
    }
}

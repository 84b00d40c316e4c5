/*
 * Tests Drive, a USB driver for a HID card reader, over a shadowed UsbManager.
 * ShadowHidUsbDeviceConnection records every packet sent and queues what the device sends, and
 * ShadowPortOper counts grants confirmed to the driver. Each test attaches a reader with vendor
 * 0x257B and product 0x3011, then calls initUsb with a colon-separated string of those two ids, a
 * transfer type per direction (interrupt, bulk or control) and two sizes. The tests cover the
 * permission request and its grant broadcast, the initUsb error codes, packet splitting and
 * padding on send, and the receive cache with its available, receiveData and clear rules.
 */
package com.alrilor.driver.usb.sub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.alrilor.stubs.ShadowHidUsbDeviceConnection;
import com.alrilor.stubs.ShadowPortOper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    private static final String INTERRUPT = "257B:3011:interrupt:interrupt:64:64";
    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    @Before
    public void setUp() {
        ShadowPortOper.reset();
        ShadowHidUsbDeviceConnection.reset();
    }

    /** a reader 257B:3011 with one HID interface holding interrupt and bulk endpoints both ways */
    private UsbDevice attachReader(boolean permission) {
        UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
        // Following USB, endpoint addresses with bit 7 set, 0x81 and 0x82, point in toward the
        // host, while 0x01 and 0x02 point out, giving one interrupt pair and one bulk pair.
        hid.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x257B, 0x3011, 0, 0, 0,
                "maker", "reader", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        // The permission flag decides whether the app already holds permission for the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /**
     * Bytes count up from 1, so each position is recognisable; past 127 the values wrap into
     * negative bytes.
     */
    private static byte[] message(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i + 1);
        }
        return data;
    }

    @Test
    public void permissionIsAskedForAndItsGrantConfirmedToTheDriver() {
        Drive drive = new Drive();
        // With no reader attached the result is -1; attached without permission it is 1, and
        // permission is asked for.
        assertEquals(-1, drive.getUsbPermission(context));

        UsbDevice device = attachReader(false);
        assertEquals(1, drive.getUsbPermission(context));
        usbManager.grantPermission(device);
        // A broadcast with the action "com.alrilor.usb", carrying the device and a granted flag,
        // is how the grant reaches Drive, which confirms it to the port layer once.
        Intent granted = new Intent("com.alrilor.usb")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        context.sendBroadcast(granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowPortOper.confirmations());

        // With permission held, getUsbPermission returns 0 and the port opens.
        assertEquals(0, drive.getUsbPermission(context));
        assertEquals(0, drive.initUsb(context, INTERRUPT));
        // as written, closing an open port reports false and closing none reports true
        assertFalse(drive.closeUsbPort());
        assertTrue(drive.closeUsbPort());

        // the next session's grant reaches the driver again
        assertEquals(0, drive.getUsbPermission(context));
        context.sendBroadcast(granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowPortOper.confirmations());
    }

    @Test
    public void portOpensOnlyAMatchingPermittedReader() {
        // The error codes come in the order the checks fail: no reader gives -4, no permission
        // gives -3, and ids that match no attached device give -2.
        assertEquals(-4, new Drive().initUsb(context, INTERRUPT));
        UsbDevice device = attachReader(false);
        assertEquals(-3, new Drive().initUsb(context, INTERRUPT));
        usbManager.grantPermission(device);
        assertEquals(-2, new Drive().initUsb(context, "257B:3012:interrupt:interrupt:64:64"));
        assertEquals(0, new Drive().initUsb(context, INTERRUPT));

        // a port begun again reopens its device
        UsbPort port = new UsbPort(usbManager, device);
        // begin on a port that is already open returns true again and leaves it connected.
        assertTrue(port.begin());
        assertTrue(port.begin());
        assertTrue(port.isConnected());
    }

    @Test
    public void messagesGoOutInPacketsAndRepliesComeBackThroughTheCache() {
        attachReader(true);
        Drive drive = new Drive();
        assertEquals(0, drive.initUsb(context, INTERRUPT));

        // Interrupt mode pads to whole 64-byte packets, so 150 bytes need three, and the 3 × 64 =
        // 192 bytes sent are reported.
        assertEquals(192, drive.sendData(message(150), 1000));
        List<byte[]> packets = ShadowHidUsbDeviceConnection.packetsReceived();
        assertEquals(3, packets.size());
        // The third packet holds bytes 128 to 149, 22 of them, followed by 42 zeros.
        assertArrayEquals(Arrays.copyOf(Arrays.copyOfRange(message(150), 128, 150), 64), packets.get(2));

        // The device sends one 64-byte report; receive copies 10 bytes into the caller's array and
        // the other 54 stay cached.
        ShadowHidUsbDeviceConnection.deviceSends(message(64));
        byte[] reply = new byte[10];
        assertEquals(10, drive.receive(10, reply, 1000));
        assertArrayEquals(message(10), reply);
        assertEquals(54, drive.available());
        // receiveData takes the next ten, positions 10 to 19, which leaves 44, so asking for 60
        // returns null.
        assertArrayEquals(Arrays.copyOfRange(message(64), 10, 20), drive.receiveData(10, 1000));
        assertNull(drive.receiveData(60, 1000));
        drive.clear();
        assertEquals(0, drive.available());
        assertFalse(drive.closeUsbPort());
        // After the port is closed, sendData reports -70.
        assertEquals(-70, drive.sendData(message(1), 1000));

        assertEquals(0, drive.initUsb(context, "257B:3011:bulk:bulk:64:64"));
        // Bulk mode sends only the message's own bytes, so 150 is reported.
        assertEquals(150, drive.sendData(message(150), 1000));
        packets = ShadowHidUsbDeviceConnection.packetsReceived();
        // The list still holds the three interrupt packets from before, followed by the bulk ones:
        // 64 + 64 + 22 = 150, with the last packet not padded.
        assertEquals(Arrays.asList(64, 64, 64, 64, 64, 22), Arrays.asList(packets.stream().map(p -> p.length).toArray()));

        // short bulk packets carry only their own bytes
        ShadowHidUsbDeviceConnection.deviceSends(message(10));
        ShadowHidUsbDeviceConnection.deviceSends(message(5));
        assertArrayEquals(message(10), drive.receiveData(10, 1000));
        assertArrayEquals(message(5), drive.receiveData(5, 1000));
    }

    @Test
    public void controlModeSendsAndReceivesHidReports() {
        attachReader(true);
        Drive drive = new Drive();
        assertEquals(0, drive.initUsb(context, "257B:3011:control:control:16:16"));

        // A 10-byte message goes out as one 16-byte report padded with zeros, and the full 16
        // bytes are reported.
        assertEquals(16, drive.sendData(message(10), 1000));
        List<byte[]> packets = ShadowHidUsbDeviceConnection.packetsReceived();
        assertEquals(1, packets.size());
        assertArrayEquals(Arrays.copyOf(message(10), 16), packets.get(0));

        ShadowHidUsbDeviceConnection.deviceSends(new byte[]{9, 8, 7, 6});
        // A 4-byte report from the device comes back as exactly those four bytes.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, drive.receiveData(4, 1000));
    }
}

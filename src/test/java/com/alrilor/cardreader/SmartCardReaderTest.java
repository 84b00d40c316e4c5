/*
 * Tests SmartCardReader as a bridge between a USB accessory host and a card reader. After Open
 * finds the permitted accessory, the test writes requests on the host side of the link, which
 * ShadowAccessoryUsbManager hands over as a SocketChannel, and reads back the reader's replies.
 * Each request travels as a two-byte big-endian length followed by one or more reader frames,
 * while replies come back as bare frames. The main looper is idled before each read so that work
 * posted to it runs. ShadowComAdapter supplies the reader's answers and is reset before each test.
 */
package com.alrilor.cardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.alrilor.stubs.ShadowAccessoryUsbManager;
import com.alrilor.stubs.ShadowComAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartCardReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final SmartCardReader reader = new SmartCardReader();
    private SocketChannel host;

    @Before
    public void setUp() {
        ShadowComAdapter.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    /** 02, length, data, xor of all before it, 03 */
    private static byte[] frame(int... data) {
        // Seven bytes of framing surround the data: 0x02 at 0, bytes 1 to 3 left at 0, the length
        // at 4, data from 5, then the checksum and 0x03. For example, frame() with no data is 02
        // 00 00 00 00 02 03, since the xor of 02 and four zeros is 02.
        byte[] frame = new byte[data.length + 7];
        frame[0] = 0x02;
        frame[4] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            frame[5 + i] = (byte) data[i];
        }
        // The checksum slot starts at 0 and lies outside the loop range, as does the end byte, so
        // it ends up as the xor of every byte before it.
        for (int i = 0; i < frame.length - 2; i++) {
            frame[frame.length - 2] ^= frame[i];
        }
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /** the USB host sends a length-prefixed request and reads back a reply of the given size */
    private byte[] exchange(byte[] request, int replySize) throws Exception {
        send(request);
        return receive(replySize);
    }

    /** one length-prefixed message from the USB host */
    private void send(byte[] message) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(message.length + 2);
        // ByteBuffer writes the short big-endian, so a 13-byte frame goes out as 00 0D followed by
        // the frame; flip makes the filled bytes ready to be written.
        out.putShort((short) message.length).put(message).flip();
        host.write(out);
    }

    private byte[] receive(int replySize) throws Exception {
        ByteBuffer in = ByteBuffer.allocate(replySize);
        // The channel is non-blocking, so each pass idles the main looper, takes whatever has
        // arrived and waits 10 ms, for at most 20 seconds. On timeout the unfilled tail stays zero
        // and the caller's comparison fails.
        long end = System.currentTimeMillis() + 20000;
        while (in.hasRemaining() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            host.read(in);
            Thread.sleep(10);
        }
        return in.array();
    }

    private void openBridge() {
        UsbAccessory accessory = new UsbAccessory("host", "bridge", null, "1.0", null, "0001");
        // The accessory must be both attached and permitted for Open to return 0; with none
        // attached Open returns -1, as the last test shows.
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        assertEquals(0, reader.Open(context));
        // Idling runs the work Open posted to the main looper before the host side of the link is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        host = ShadowAccessoryUsbManager.hostSide();
    }

    @Test
    public void requestsFromTheAccessoryReachTheReaderAndRepliesComeBack() throws Exception {
        openBridge();
        host.configureBlocking(false);

        // The expected reply carries an extra 0x00 after the third data byte, so six data bytes
        // plus seven bytes of framing make 13.
        assertArrayEquals(frame(0x01, 0x02, 0x07, 0x00, 0xAA, 0xBB),
                exchange(frame(0x01, 0x02, 0x07, 0xAA, 0xBB), 13));
        assertArrayEquals(frame(0x03, 0x04, 0x08, 0x00, 0x5A),
                exchange(frame(0x03, 0x04, 0x08, 0x5A), 12));

        // Close succeeds once and leaves no stub port open; a second Close reports -1.
        assertEquals(0, reader.Close());
        assertEquals(0, ShadowComAdapter.livePorts());
        assertEquals(-1, reader.Close());
    }

    @Test
    public void framesJoinedOrSplitOnTheUsbLinkAreEachAnswered() throws Exception {
        openBridge();
        host.configureBlocking(false);
        byte[] first = frame(0x01, 0x02, 0x07, 0xAA);
        byte[] second = frame(0x03, 0x04, 0x08, 0x5A);
        // Both frames go out in one length-prefixed message, and each must still get its own
        // 12-byte reply.
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        send(both);
        byte[] replies = receive(24);
        assertArrayEquals(frame(0x01, 0x02, 0x07, 0x00, 0xAA), Arrays.copyOf(replies, 12));
        assertArrayEquals(frame(0x03, 0x04, 0x08, 0x00, 0x5A), Arrays.copyOfRange(replies, 12, 24));

        // One frame split across two messages, 4 bytes and then the rest, must still be answered
        // once.
        send(Arrays.copyOf(first, 4));
        send(Arrays.copyOfRange(first, 4, first.length));
        assertArrayEquals(frame(0x01, 0x02, 0x07, 0x00, 0xAA), receive(12));
        assertEquals(0, reader.Close());
    }

    @Test
    public void silentReaderGivesTheErrorFrame() throws Exception {
        openBridge();
        host.configureBlocking(false);
        // With no reader attached, the reply is the error frame 11 11 followed by the request's
        // third data byte, 09 here, making 3 + 7 = 10 bytes.
        ShadowComAdapter.setReaderAttached(false);

        assertArrayEquals(frame(0x11, 0x11, 0x09), exchange(frame(0x01, 0x02, 0x09, 0xAA), 10));
        // a frame with no data has no sequence number to echo
        assertArrayEquals(frame(0x11, 0x11, 0x00), exchange(frame(), 10));
        assertEquals(0, reader.Close());
    }

    @Test
    public void openWithoutAnAccessoryFails() {
        assertEquals(-1, reader.Open(context));
        assertEquals(-1, reader.Close());
    }
}

package com.alrilor.stubs;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the host part Robolectric lacks for a USB accessory: its openAccessory gives a
 * plain file, where a real accessory is a two-way link to the USB host. Here the accessory's
 * file descriptor is one end of a Unix-domain socket pair, and a test plays the USB host on
 * the other end (hostSide). Everything else stays with Robolectric's ShadowUsbManager.
 */
@Implements(UsbManager.class)
public class ShadowAccessoryUsbManager extends ShadowUsbManager {

    private static SocketChannel hostSide;
    // kept so that the accessory's end lives as long as its descriptor is in use
    private static SocketChannel deviceSide;

    /** the USB host's end of the accessory last opened */
    public static synchronized SocketChannel hostSide() {
        return hostSide;
    }

    @Implementation
    @Override
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        try {
            Path dir = Files.createTempDirectory("usb-accessory");
            UnixDomainSocketAddress address = UnixDomainSocketAddress.of(dir.resolve("link"));
            try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                server.bind(address);
                synchronized (ShadowAccessoryUsbManager.class) {
                    hostSide = SocketChannel.open(address);
                }
                deviceSide = server.accept();
            }
            Files.delete(dir.resolve("link"));
            Files.delete(dir);
            Method getFd = deviceSide.getClass().getMethod("getFD");
            getFd.setAccessible(true);
            return new ParcelFileDescriptor((FileDescriptor) getFd.invoke(deviceSide));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot open the accessory link", e);
        }
    }
}

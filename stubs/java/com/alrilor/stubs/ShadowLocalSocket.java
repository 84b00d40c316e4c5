/*
 * Backs a LocalSocket with a Unix-domain SocketChannel, which ShadowLocalServerSocket's accept
 * attaches or connect opens.
 */
package com.alrilor.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Stand-in for the host part Robolectric lacks: Android's AF_UNIX LocalSocket, backed by a
 * Java Unix-domain SocketChannel (see ShadowLocalServerSocket). Its streams read and write
 * the channel directly, so one thread may write while another is blocked reading; closing
 * either stream closes the socket, as on Android.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    private SocketChannel channel;
    private InputStream inputStream;
    private OutputStream outputStream;

    @Implementation
    protected void __constructor__() {
    }

    /**
     * The socket type argument is ignored and the channel is always a stream socket, unlike
     * Android's LocalSocket, which keeps the type it is given.
     */
    @Implementation
    protected void __constructor__(int sockType) {
    }

    void attach(SocketChannel channel) {
        this.channel = channel;
    }

    /**
     * The address's namespace is ignored and every name maps to a file in the shared temp folder,
     * unlike Android, which resolves abstract, reserved and filesystem names differently.
     */
    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        attach(SocketChannel.open(UnixDomainSocketAddress.of(ShadowLocalServerSocket.pathOf(endpoint.getName()))));
    }

    @Implementation
    protected synchronized InputStream getInputStream() throws IOException {
        verifyOpen();
        if (inputStream == null) {
            inputStream = new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
                }

                @Override
                public void close() throws IOException {
                    channel.close();
                }
            };
        }
        return inputStream;
    }

    @Implementation
    protected synchronized OutputStream getOutputStream() throws IOException {
        verifyOpen();
        if (outputStream == null) {
            outputStream = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                    while (buffer.hasRemaining()) {
                        channel.write(buffer);
                    }
                }

                @Override
                public void close() throws IOException {
                    channel.close();
                }
            };
        }
        return outputStream;
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }

    private void verifyOpen() throws IOException {
        if (channel == null || !channel.isOpen()) {
            throw new IOException("socket not created");
        }
    }
}

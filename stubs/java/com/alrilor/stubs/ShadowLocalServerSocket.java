package com.alrilor.stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the host part Robolectric lacks: Android's AF_UNIX LocalServerSocket ("socket
 * not created" under Robolectric). A name in the abstract namespace becomes a Java
 * Unix-domain socket file of that name in a temp folder, removed on close as an abstract name
 * is freed; accept hands out LocalSockets backed by ShadowLocalSocket.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private static Path folder;
    private ServerSocketChannel channel;
    private Path path;

    /** where the socket of an abstract name lives */
    static synchronized Path pathOf(String name) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("localsocket");
            folder.toFile().deleteOnExit();
        }
        return folder.resolve(name);
    }

    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = pathOf(name);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(UnixDomainSocketAddress.of(path));
        path.toFile().deleteOnExit();
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).attach(channel.accept());
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
        Files.deleteIfExists(path);
    }
}

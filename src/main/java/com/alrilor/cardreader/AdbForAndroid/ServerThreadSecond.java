/*
 * Waits on the given LocalServerSocket for one client and tells the listener it connected. It then
 * reads from the client in chunks of up to 1024 bytes and passes each chunk to the listener.
 * Reading stops when setIsLoop(false) is seen, the client closes its end, or a read fails. The
 * accepted socket is static, so getSocket lets AdbUtils write replies on the same connection, and
 * a later instance replaces it.
 */
package com.alrilor.cardreader.AdbForAndroid;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class ServerThreadSecond extends Thread{
    private LocalServerSocket mServerSocket;
    private InputStream mInputStream = null;
    private static LocalSocket mSocket;
    /**
     * Checked only before each read, so a thread blocked in read keeps waiting after
     * setIsLoop(false) until data arrives or the read fails.
     */
    boolean isLoop = true;
    private AdbInfoListener adbInfoListener;
    private static final String TAG = "ServerThreadSecond_Log";

    public ServerThreadSecond(LocalServerSocket mServerSocket, AdbInfoListener adbInfoListener) {
        this.mServerSocket = mServerSocket;
        this.adbInfoListener = adbInfoListener;
    }

    public void setIsLoop(boolean isLoop){
        this.isLoop = isLoop;
    }

    public static LocalSocket getSocket() {
        return mSocket;
    }

    @Override
    public void run() {
        super.run();
        try {
            mSocket = mServerSocket.accept();// 线程阻塞直至获取到连接
            Log.v(TAG, "从连接队列中取出一个连接:" + mSocket.toString());

            if (mSocket != null) {

                adbInfoListener.connectState(true);
            } else {
                adbInfoListener.connectState(false);
            }

            // One holder is reused for every chunk: the listener gets the same object each time
            // with its fields replaced.
            AdbReceiveData adbReceiveData = new AdbReceiveData(0, null);

            int bt;

            while (isLoop) {

                try {
                    // A fresh buffer for each read, of which only the first bt bytes are valid: a
                    // 5-byte message gives dataLen 5 and leaves the rest zero.
                    byte[] buffer = new byte[1024];
                    mInputStream = mSocket.getInputStream();

                    // -1 means the client has gone: nothing is delivered and the loop ends.
                    if ((bt = mInputStream.read(buffer)) != -1) {

                        adbReceiveData.setDataLen(bt);
                        adbReceiveData.setData(buffer);

                        adbInfoListener.receiveInfo(adbReceiveData);
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    // An IOException here means the connection is closed or broken: it is logged
                    // and the loop ends.
                    Log.d(TAG, "exception==" + e.fillInStackTrace().getMessage());
                    e.printStackTrace();
                    break;
                }

            }

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns 0, or -1 when a close throws, in which case the remaining steps are skipped.
     */
    public int close() {

        try {
            if (mInputStream != null) {
                mInputStream.close();
                Log.v(TAG, "Receive inputStream is close.");
            }
            if (mSocket != null) {
                mSocket.close();
                Log.v(TAG, "Socket connect is close.");
            }

            if (adbInfoListener != null) {
                adbInfoListener = null;
                Log.v(TAG, "AdbInfoListener is null.");
            }

            return 0;
        } catch (IOException e) {

            return -1;
        }

    }
}

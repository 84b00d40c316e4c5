package com.alrilor.cardreader.AdbForAndroid;

import android.content.Context;
import android.net.LocalServerSocket;
import android.provider.Settings;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * init and initSecond share one LocalServerSocket. The first call binds it, and a later call
 * reuses it, so both server threads accept on the same socket.
 */
public class AdbUtils {

    private static String TAG = "INITSERVER_LOG";
    private static ServerThread mServer;
    private static ServerThreadSecond mSecondServer;
    private LocalServerSocket mServerSocket = null;
    public static AdbUtils instance;
    private OutputStream mOutputStream;
    private OutputStream mSecondOutputStream;
    // 开启一个线程池 存放子线程
    private ExecutorService es = Executors.newScheduledThreadPool(10);

    /**
     * Creates the instance on first use. freeAdbSource clears instance, so the next call builds a
     * new object with a new pool.
     */
    public static AdbUtils getInstance() {
        if (instance == null) {
            instance = new AdbUtils();
        }
        return instance;
    }

    // 开启adb通道
    public int init(Context context, AdbInfoListener adbInfoListener, String SOCKET_NAME) {

        // ADB_ENABLED is read with default 0, so a missing setting counts as disabled. The socket
        // is bound only while adb is on.
        boolean enableAdb = (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) > 0);

        if ((mServerSocket == null) && enableAdb) {

            try {

                mServerSocket = new LocalServerSocket(SOCKET_NAME);
            } catch (IOException ex) {

                // A bind failure is rethrown unchecked, so the caller gets an exception, not -1.
                throw new RuntimeException("Error binding to local socket " + ex);

            }
        }

        // Returns -1 only if no socket has been bound. Once a socket is bound, later calls start a
        // server thread even if adb has since been turned off.
        if (mServerSocket != null) {

            mServer = new ServerThread(mServerSocket, adbInfoListener);
            es.submit(mServer);
            return 0;
        } else {

            return -1;
        }
    }

    // 开启adb通道
    public int initSecond(Context context, AdbInfoListener adbInfoListener, String SOCKET_NAME) {

        boolean enableAdb = (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) > 0);

        if ((mServerSocket == null) && enableAdb) {

            try {

                mServerSocket = new LocalServerSocket(SOCKET_NAME);
            } catch (IOException ex) {

                throw new RuntimeException("Error binding to local socket " + ex);

            }
        }

        if (mServerSocket != null) {

            mSecondServer = new ServerThreadSecond(mServerSocket, adbInfoListener);
            es.submit(mSecondServer);
            return 0;
        } else {

            return -1;
        }
    }

    // 发送数据
    public void sendData(byte[] info) {

        try {

            if (mServer != null && ServerThread.getSocket() != null) {

                Log.d(TAG, "sendData: /........");
                // getSocket() stays null until ServerThread has accepted a client, and nothing is
                // sent before that. The write itself runs on the pool, not on the caller's thread.
                mOutputStream = new DataOutputStream(ServerThread.getSocket().getOutputStream());
                // 交给子线程去执行发送
                es.submit(new SendThread(info, mOutputStream));
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    // 发送数据
    public void sendDataSecond(byte[] info) {

        try {

            if (mSecondServer != null && ServerThreadSecond.getSocket() != null) {

                Log.d(TAG, "sendDataSecond: /.........");
                // Same rule as sendData, but for ServerThreadSecond's static socket.
                mSecondOutputStream = new DataOutputStream(ServerThreadSecond.getSocket().getOutputStream());
                // 交给子线程去执行发送
                es.submit(new SendThreadSecond(info, mSecondOutputStream));
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public int freeAdbSourceSecond() {
        Log.i(TAG, "freeAdbSourceSecond: ...");
        try {
            if (mSecondOutputStream != null) {
                // The exit notice is written on this thread, so it is out before the stream
                // closes.
                new SendThreadSecond("Android端程序已退出...".getBytes(), mSecondOutputStream).run();
                mSecondOutputStream.close();
                mSecondOutputStream = null;
            }
            if (mSecondServer != null) {
                mSecondServer.setIsLoop(false);
                mSecondServer.close();
                mSecondServer = null;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 退出程序释放Adb资源
    public int freeAdbSource() {
        Log.i(TAG, "freeAdbSource: ...");
        try {
            // Expects init to have run, because mServer is used here without a null check.
            mServer.setIsLoop(false);
            if (mOutputStream != null) {
                // Written on this thread before the connection closes, so the notice gets out.
                new SendThread("{\"out\":[\"Android secondSocket close...\"],\"result\":\"-1\"}".getBytes(), mOutputStream).run();
                mOutputStream.close();
            }
            mServer.close();
            if (mSecondOutputStream != null) {
                mSecondOutputStream.close();
            }
            // After this, the instance cannot submit work. Callers must use getInstance() again.
            // The pool's threads end once their tasks are done.
            es.shutdown();
            es = null;
            mServer.close();
            mServer = null;
            // Closing the server socket frees its name for the next init and ends an accept
            // that no client answered.
            mServerSocket.close();
            mServerSocket = null;
            instance = null;
            return 0;

        } catch (IOException e) {
            return -1;
        }
    }
}

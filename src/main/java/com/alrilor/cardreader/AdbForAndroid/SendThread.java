package com.alrilor.cardreader.AdbForAndroid;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 发送数据的子线程工作
 */
public class SendThread extends Thread {

    private byte[] info = null;
    private OutputStream mOutputStream = null;
    private static final String TAG = "SendThread_Log";

    public SendThread(byte[] info, OutputStream outputStream) {
        this.info = info;
        this.mOutputStream = outputStream;
    }

    /**
     * Submitted to an ExecutorService, so run() executes on a pool thread; freeAdbSource calls it
     * on its own thread for the exit notice. start() is never called in the shown code.
     */
    @Override
    public void run() {
        super.run();
        sendDatas();
    }

    // 发送数据
    private void sendDatas() {
        // Write and flush failures are only logged, and the sender gets no result.
        try {
            mOutputStream.write(info);
            Log.d("SendData",  "sendData: " + info.toString());
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

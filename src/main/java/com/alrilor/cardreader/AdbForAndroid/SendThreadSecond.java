package com.alrilor.cardreader.AdbForAndroid;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class SendThreadSecond extends Thread{
    private byte[] info = null;
    private OutputStream mOutputStream = null;
    private static final String TAG = "SendThreadSecond_Log";

    public SendThreadSecond(byte[] info, OutputStream outputStream) {
        this.info = info;
        this.mOutputStream = outputStream;
    }

    /**
     * Submitted to the pool like SendThread, so run() executes on a pool thread;
     * freeAdbSourceSecond calls it on its own thread for the exit notice.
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
            Log.d(TAG,  "SendThreadSecond: " + info.toString());
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs one outgoing RFCOMM connection with two threads: connect starts a ConnectThread that blocks
 * in the socket connect, and on success connected hands the socket to a ConnectedThread that reads
 * in a loop and passes each chunk to the listener. Every state change goes through setState, which
 * also calls the listener, so a listener must be set before connect or stop. Connected sockets are
 * recorded in the shared BluetoothSocketManager, and stop unregisters them before cancelling both
 * threads. Public state methods synchronize on the instance, and the worker threads take the same
 * lock before touching the thread fields.
 */
package com.alrilor.driver.bluetooth.classic.sub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alrilor.driver.utils.ErrorCode;
import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.LocalUUID;
import com.alrilor.driver.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class BluetoothConnectionServer extends ErrorCode {

    private static final String TAG = "BluetoothConnectionServer";

    // Member fields
    private BluetoothSocketManager mBtSocketManager;

    // 连接状态: -1 停止, 0 连接丢失, 1 连接中, 2 已连接
    private int mState = CONN_STATE_NONE;
    /**
     * Non-null only while an attempt runs; the thread clears it itself under the lock, which lets
     * a cancelled attempt see that it was replaced.
     */
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    //monitor
    private IBluetoothServerListener listener = null;

    private boolean isProcessing = false;


    public BluetoothConnectionServer(){

        mBtSocketManager = BluetoothSocketManager.getInstance();
    }

    public void setBluetoothServerListener(IBluetoothServerListener l){
        listener = l;
    }

    /**
     * The listener is called while holding the instance lock, on whichever thread changed the
     * state.
     */
    private synchronized void setState(int state) {
        LogUtil.i(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        listener.connectionStateChange(state);

    }

    // Return the current connection state.
    public synchronized int getState() {
        return mState;
    }



    /**
     * A running attempt is cancelled only in the CONNECTING state, while a live data thread is
     * always dropped; cancelling closes the old socket, which makes its blocked connect throw.
     */
    public synchronized void connect(BluetoothDevice device){
        LogUtil.i(TAG, "connect to: " + device);

        if (mState == CONN_STATE_CONNECTING) {
            if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        }

        //清除之后重新创建

        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}

        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(CONN_STATE_CONNECTING);

    }

    /**
     * Called from ConnectThread once its socket connects; the socket is registered before the
     * reader starts, so terminated can find it.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        LogUtil.i(TAG, "Socket connected  ");

        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}

        mConnectedThread = new ConnectedThread(socket);
        mBtSocketManager.registerSocket(socket, BluetoothSocketManager.SOCKET_CONNECTED);
        mConnectedThread.start();

        setState(CONN_STATE_CONNECTED);
    }

    /**
     * terminated runs first, handing connected sockets to the manager to unregister; cancelling
     * the threads then closes their sockets, and the state ends as CONN_STATE_NONE.
     */
    public synchronized void stop() {
        LogUtil.i(TAG, "Stop all threads");

        terminated();

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        setState(CONN_STATE_NONE);

    }
    /**
     * The data thread is read under the lock but written to outside it, so a slow write does not
     * block state changes; any state but CONNECTED returns false.
     */
    public boolean write(byte[] out) {
        // Create temporary object
        ConnectedThread r;

        synchronized (this) {
            if (mState != CONN_STATE_CONNECTED) return false;
            r = mConnectedThread;
        }
        // Perform the write

        if(r.write(out) == true){
            isProcessing = true;
            return true;
        }else{
            return false;
        }

    }

    /**
     * Sockets the manager does not report as connected are skipped with a warning; the rest are
     * passed to unregisterSocket.
     */
    public synchronized void disconnectSocket(BluetoothSocket socket) {
        LogUtil.i(TAG, "[disconnectSocket] ------------------" +  socket.toString() + " ; device name is " + socket.getRemoteDevice().getName());

        if (!mBtSocketManager.isSocketConnected(socket)) {
            LogUtil.w(TAG, "[disconnectSocket] mBtSocketManager doesn't contain the socket: " + socket.toString() + " ; device name is " + socket.getRemoteDevice().getName());
            return;
        }
        LogUtil.i(TAG, socket.getRemoteDevice().getName() + " connection was disconnected!");

        mBtSocketManager.unregisterSocket(socket);

    }

    public void terminated() {
        LogUtil.i(TAG, "[terminated] --------------");

        // Iterates a HashSet copy so unregistering inside the loop does not change the collection
        // being walked.
        for (BluetoothSocket socket : new HashSet<>(mBtSocketManager.getConnectedSocketList())) {
            LogUtil.i(TAG, "[terminated] Left Socket(s): " + mBtSocketManager.getConnectedSocketList().size());
            disconnectSocket(socket);
        }
        LogUtil.i(TAG, "[terminated] Final Left Socket(s): " + mBtSocketManager.getConnectedSocketList().size());
    }

    private void connectionLost() {
        setState(CONN_STATE_DISCONNECTED);
    }

    /**
     * Owns one socket made at construction; a creation failure leaves it null, which run sends
     * down the same path as a failed connect.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;


        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createInsecureRfcommSocketToServiceRecord(LocalUUID.UUID_SDP);
            } catch (IOException e) {
                LogUtil.i(TAG, "Socket create() failed");
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "BEGIN mConnectThread");
            setName("ConnectThread");

            try {
                if (mmSocket == null) throw new IOException("Socket create() failed");
                mmSocket.connect();
            } catch (IOException e) {
                LogUtil.i("ConnectThread", e.getMessage());
                closeSocket("ConnectThread-->socket.connect failed", mmSocket);
                // A failed attempt is reported, unless stop() or a new connect() cancelled it.
                synchronized (BluetoothConnectionServer.this) {
                    if (mConnectThread == this) {
                        mConnectThread = null;
                        connectionLost();
                    }
                }
                return;
            }
            // Clearing the field before connected means connected will not cancel, and so close,
            // the socket it is about to use.
            synchronized (BluetoothConnectionServer.this) {
                mConnectThread = null;
            }
            connected(mmSocket, mmDevice);
        }

        public void cancel() {
            closeSocket("ConnectThread-->cancel", mmSocket);
        }
    }

    /**
     * Reads until the stream fails or ends; isRunnig is volatile because cancel writes it from
     * another thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private volatile boolean isRunnig = true;

        public ConnectedThread(BluetoothSocket socket) {
            LogUtil.i(TAG, "create ConnectedThread");
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                LogUtil.i(TAG, "temp sockets not created");

            }
            // If getting a stream fails, the field stays null and write returns false.
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            LogUtil.i(TAG, "BEGIN mConnectedThread");
            int len = -1;

            while (isRunnig) {
                try {

                    byte[] buffer = new byte[1024];//buffer store for the stream
                    // Each chunk is copied to an exact-size array because the next read reuses
                    // buffer. -1 means the remote side closed the link, handled as a lost one.
                    while ((len = mmInStream.read(buffer)) != -1) {
                        byte[] data = new byte[len];
                        System.arraycopy(buffer, 0, data, 0, len);
                        listener.dataReceive(data);
                    }
                    throw new IOException("end of stream");


                } catch (IOException e) {
                    // The IOException that cancel() causes by closing the stream also lands here;
                    // cancel() cleared isRunnig first, so a stop is not reported as a loss.
                    LogUtil.i(TAG, "IOException disconnected");
                    e.printStackTrace();
                    if (isRunnig) {
                        connectionLost();
                    }
                    isProcessing = false;
                    isRunnig =false;
                    closeSocket("ConnectedThread-->IOException", mmSocket);
                    break;
                }
            }
        }

        /**
         * Writes without flush and logs the bytes as hex; an IOException returns false without
         * changing the connection state.
         */
        public boolean write(byte[] buffer) {
            try {

                LogUtil.d(TAG, "write : " + HexDump.toHexString(buffer));

                if(mmOutStream == null){
                    return false;
                }else{
                    mmOutStream.write(buffer);
                    return true;
                }

            } catch (IOException e) {
                LogUtil.e(TAG,"Exception during write");
                return false;
            }
        }

        /**
         * Closing the input stream unblocks the pending read; an IOException from it skips the
         * output close, but the socket is still closed.
         */
        public void cancel() {
            isRunnig = false;
            try {
                mmInStream.close();
                mmOutStream.close();
            } catch (IOException e) {
                LogUtil.i(TAG, "close() of Stream  failed");
            }
            closeSocket("ConnectedThread-->cancel",mmSocket);
        }
    }

    /**
     * Accepts null, since ConnectThread keeps a null socket when creation failed; msg only labels
     * the log line.
     */
    private void closeSocket(String msg, BluetoothSocket socket) {
        try {
            if(socket != null){
                socket.close();
            }

        } catch (IOException e) {
            LogUtil.i(msg,"close() of connect socket failed");
        }
    }

    /**
     * dataReceive gets one fresh array per stream read, called on the reader thread;
     * connectionStateChange gets each state passed to setState, called under the instance lock.
     */
    public interface IBluetoothServerListener{
        void dataReceive(byte[] data);
        void connectionStateChange(int status);
    }




}

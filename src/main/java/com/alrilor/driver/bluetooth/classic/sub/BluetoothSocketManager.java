package com.alrilor.driver.bluetooth.classic.sub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alrilor.driver.utils.ErrorCode;
import com.alrilor.driver.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide registry of open Bluetooth sockets, keyed by socket and mapped to the remote device
 * each one was opened to.
 */
public class BluetoothSocketManager extends ErrorCode{
    private static final String TAG = "BluetoothSocketManager";

    private Map<BluetoothSocket, BluetoothDevice> mBluetoothSockets = new HashMap<>();
    private static volatile BluetoothSocketManager mBtSocketManager = null;

    public static final int SOCKET_NONE = -1;
    public static final int SOCKET_CONNECTED = 2;

    private BluetoothSocketManager(){
    }

    public static BluetoothSocketManager getInstance(){
        if (mBtSocketManager==null) {
            // The lock is taken only while no instance exists yet; the second null check stops two
            // threads that both passed the first check from each creating one.
            synchronized (BluetoothSocketManager.class){
                if (mBtSocketManager==null) {
                    mBtSocketManager = new BluetoothSocketManager();
                }
            }
        }
        return mBtSocketManager;
    }

    /**
     * register the bluetooth socket to manager
     * @param socket target socket
     * @param socketState socket state
     * @return  true : no other socket of the same device was registered
     *          false : existing sockets of the same device were unregistered
     */
    public synchronized boolean registerSocket(BluetoothSocket socket, int socketState){
        LogUtil.d(TAG, "[registerSocket] start");

        boolean status = true;

        // Only a connected registration evicts earlier sockets to the same address, never the
        // socket itself; any other state is just added alongside them.
        if (socketState==SOCKET_CONNECTED) {
            Set<BluetoothSocket> socketSets = containSockets(socket.getRemoteDevice().getAddress());
            // containSockets returns a new set, so unregisterSocket can remove entries from the
            // map while this loop walks its own copy.
            Iterator<BluetoothSocket> iterator = socketSets.iterator();
            while (iterator.hasNext()){
                BluetoothSocket tmp = iterator.next();
                if (tmp == socket) continue;
                unregisterSocket(tmp);
                status = false;
            }
        }

        // Keyed by socket, so registering the same socket again leaves a single entry.
        mBluetoothSockets.put(socket, socket.getRemoteDevice());

        return status;
    }

    /**
     * unregister the bluetooth socket from manager
     * @param socket target socket
     */
    public synchronized void unregisterSocket(BluetoothSocket socket){
        LogUtil.i(TAG, "[unregisterSocket] start");
        // A socket that was never registered is neither closed nor touched.
        if(mBluetoothSockets.containsKey(socket)) {
            try {
                InputStream inputStream = socket.getInputStream();
                OutputStream outputStream = socket.getOutputStream();
                if (inputStream != null) {
                    inputStream.close();
                    LogUtil.i(TAG, "[disconnectSocket] Close the input stream");
                }
                if (outputStream != null) {
                    outputStream.close();
                    LogUtil.i(TAG, "[disconnectSocket] Close the output stream");
                }
                if (socket != null) {
                    socket.close();
                    LogUtil.i(TAG, "[disconnectSocket] Close bluetooth socket " + socket.toString()
                            + " ; device name is " + socket.getRemoteDevice().getName());
                }
            } catch (IOException e) {
                LogUtil.i(TAG, "[disconnectSocket] close() of connect socket failed");
            }
            // Removal happens even when a close threw, so a failed close never leaves the entry
            // behind.
            mBluetoothSockets.remove(socket);
            LogUtil.i(TAG, "[updateSocketInfo] Remove socket " + socket.getRemoteDevice().getAddress());
        }
    }

    /**
     * contain these bluetooth sockets which with the same address
     * @param address target socket address
     * @return set of bluetooth socket which with the same address
     */
    public synchronized Set<BluetoothSocket> containSockets(String address){
        Set<BluetoothSocket> socketSets = new HashSet<>();
        Iterator<BluetoothSocket> iterator = mBluetoothSockets.keySet().iterator();
        while (iterator.hasNext()){
            BluetoothSocket tmp = iterator.next();
            // Matching is by substring, not equality; an empty address matches every registered
            // socket.
            if (tmp.getRemoteDevice().getAddress().contains(address)) {
                socketSets.add(tmp);
            }
        }
        return socketSets;
    }

    /**
     * get the connected bluetooth socket list
     * @return set of bluetooth socket
     */
    public Set<BluetoothSocket> getConnectedSocketList(){
        // This is the map's live key view, so it reflects later register and unregister calls.
        return mBluetoothSockets.keySet();
    }

    /**
     * check the target bluetooth if or not connected
     * @param socket target bluetooth socket
     * @return true : was connected; false : was not connected
     */
    public synchronized boolean isSocketConnected(BluetoothSocket socket){
        if(mBluetoothSockets.containsKey(socket)) {
            return true;
        }
        return false;
    }
}

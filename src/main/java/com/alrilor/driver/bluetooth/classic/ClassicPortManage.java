/*
 * Adapts the IPortManage calls onto the shared classic Bluetooth manager singleton. init fetches
 * the manager and connects, and every other method forwards to it, so init must run before any
 * other call. After release the field is null.
 */
package com.alrilor.driver.bluetooth.classic;

import android.content.Context;

import com.alrilor.driver.IPortManage;
import com.alrilor.driver.bluetooth.classic.sub.BluetoothClassicManagerOptimized;

import java.util.concurrent.TimeUnit;

public class ClassicPortManage implements IPortManage {

    private BluetoothClassicManagerOptimized mBluetoothClassicManager = null;


    @Override
    public int init(Object context, String msg) {

        mBluetoothClassicManager = BluetoothClassicManagerOptimized.getInstance((Context) context);
        // msg is passed on as the device address, and the wait is fixed at 10000 ms.
        return mBluetoothClassicManager.connect(msg, 10000, TimeUnit.MILLISECONDS);
    }

    @Override
    public int write(byte[] buffer, int timeout) {
        return mBluetoothClassicManager.sendData(buffer, timeout) ? 0 : -1;
    }

    @Override
    public byte[] read(int length, int timeout) {
        byte[] dataRead = new byte[length];
        int readLen = mBluetoothClassicManager.receiveData(length, dataRead, timeout);
        // A short read counts as failure: asking for 8 bytes and getting fewer returns null, never
        // a partial array.
        if(readLen < 0 || readLen < length){
            return null;
        }else{
            return dataRead;
        }
    }

    @Override
    public int release() {
        mBluetoothClassicManager.release();
        mBluetoothClassicManager = null;
        return 0;
    }

    @Override
    public int close() {
        mBluetoothClassicManager.close();
        return 0;
    }

    @Override
    public int available(){
        return mBluetoothClassicManager.available();
    }

    @Override
    public void clear(){
        mBluetoothClassicManager.clear();
    }
}

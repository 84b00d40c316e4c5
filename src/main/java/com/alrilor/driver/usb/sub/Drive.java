/*
 * Finds an attached USB device whose vendor and product ids are on a fixed list, gets the user's
 * permission for it, and opens a UsbPort for sending and receiving. getUsbPermission caches the
 * manager and device and registers one static receiver, which calls
 * PortOper.dc_permissions_confirm once a grant arrives. initUsb then builds the port, loads its
 * endpoint types and block lengths from a colon-separated config string, and claims the interface
 * through begin(). The transfer methods forward to the port and return fallback values when there
 * is none. closeUsbPort ends the port, unregisters the receiver and drops the cached state.
 */
package com.alrilor.driver.usb.sub;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.alrilor.driver.PortOper;
import com.alrilor.driver.utils.LogUtil;

public class Drive {
    private final String TAG = "UsbDrive";
    /**
     * Null until initUsb builds one; each transfer method checks it and returns a fallback value
     * instead of throwing.
     */
    private UsbPort usbPort;

    private UsbManager usbManager;
    private UsbDevice usbDevice;

    /**
     * Set only by getUsbPermission and kept by closeUsbPort, which uses it to unregister the
     * receiver; if getUsbPermission never ran, closeUsbPort leaves the receiver registered.
     */
    private Context context;

    /**
     * Static, like mUsbReceiver, so one receiver serves every Drive instance in the process until
     * closeUsbPort clears both.
     */
    private static boolean isReceiverRegistered  =false;
    private class UsbBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Detach broadcasts also reach this receiver through the filter, but they match no
            // branch and change no state.
            if (ACTION_USB_PERMISSION.equals(action)) {

                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // The system sets the device extra and the grant flag from the user's answer; only
                // a grant with a non-null device triggers the confirmation callback.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))  {
                    if(device != null){
                        PortOper.dc_permissions_confirm();
                    }
                }
            }
        }
    };

    private static final String ACTION_USB_PERMISSION = "com.alrilor.usb";
    private static BroadcastReceiver mUsbReceiver = null;

    public Drive() {

    }

    /**
     * Returns -1 when no supported device is attached, 1 when a permission dialog was requested
     * (the answer arrives later through the receiver), and 0 when permission is already held. The
     * manager and device stay cached for initUsb.
     */
    public int getUsbPermission(Context context) {

        this.context = context;

        if (usbManager != null) {
            usbManager = null;
        }

        if (usbDevice != null) {
            usbDevice = null;
        }

        // getUsbDevice reads this field, so it must be assigned before the device lookup below.
        usbManager =(UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Explicit to this app; mutable, as the system adds the device and the grant to it.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // A later call skips registration, so a new context gets no receiver of its own until
        // closeUsbPort resets the flag.
        if(!isReceiverRegistered){
            mUsbReceiver = new UsbBroadcastReceiver();
            LogUtil.d("--------------------->this.context.registerReceiver");
            // Not exported: the grant comes through this app's own pending intent. Android 14 needs
            // the flag said for a receiver of an app's own action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mUsbReceiver, filter);
            }
            isReceiverRegistered  = true;
        }

        usbDevice = getUsbDevice();

        if(usbManager == null || usbDevice == null || permissionIntent == null)  {
            return -1;
        }

        if(!usbManager.hasPermission(usbDevice)){
            usbManager.requestPermission(usbDevice, permissionIntent);
            return 1;
        }

        return 0;
    }

    /**
     * Returns 0 when the port opens, -2 when the config string does not match the device or
     * begin() fails, -3 without permission, and -4 when no supported device is attached.
     */
    public int initUsb(Context context,String vidPidStr) {

        // After getUsbPermission the cached device is reused without a permission check here;
        // begin() makes that check, and a missing grant then ends in -2.
        if(usbManager!=null && usbDevice!=null){
            // The port must exist before compareVidPid, which writes the endpoint types and block
            // lengths into it; begin() then claims the interface with those settings in place.
            usbPort = new UsbPort(usbManager, usbDevice);
            if(compareVidPid(vidPidStr)){
                boolean ret = usbPort.begin();
                if (ret) {
                    return 0;
                }
            }
            return  -2;
        }else {
            // Without a prior getUsbPermission the device is looked up afresh and permission is
            // checked up front, so a missing grant gives -3 instead of -2.
            usbManager =(UsbManager) context.getSystemService(Context.USB_SERVICE);
            usbDevice = getUsbDevice();
            if(usbDevice!=null){
                if(usbManager.hasPermission(usbDevice)){
                    usbPort = new UsbPort(usbManager, usbDevice);
                    if(compareVidPid(vidPidStr)){
                        boolean ret = usbPort.begin();
                        if (ret) {
                            return 0;
                        }
                    }
                    return  -2;
                }
                else{
                    return  -3;
                }
            }
            else{
                return  -4;
            }
        }
    }

    /**
     * Returns the port's byte count, or -70 when no port has been built since the last close.
     */
    public int sendData(byte[] data, int timeOut) {

        if (usbPort != null) {
            return usbPort.usbSend(data, timeOut);

        } else {
            return -70;
        }
    }

    public int receive(int expectedLen, byte[] buffer, int timeOut) {

        if (usbPort != null) {
            return usbPort.usbReceive(expectedLen, buffer, timeOut);
        }

        return -70;
    }

    /**
     * Returns true when no port existed, otherwise end()'s result. Manager, device and port are
     * dropped, so the next initUsb takes its lookup path.
     */
    public boolean closeUsbPort(){

        boolean isClose = true;

        if(usbPort != null) {
            isClose = usbPort.end();
        }

        // context is null only if getUsbPermission never ran on this Drive; the static receiver
        // then stays registered.
        if ((context != null)&&(mUsbReceiver != null)) {
            LogUtil.d("--------------------->this.context.unregisterReceiver");
            LogUtil.d("--------------------->this.context.unregisterReceiver   this.context = " + context + "   mUsbReceiver = " + mUsbReceiver);
            context.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
            isReceiverRegistered = false;
        }

        usbManager = null;
        usbDevice = null;
        usbPort = null;

        return isClose;
    }

    // returns the first attached device matching one of the supported VID/PID pairs
    private UsbDevice getUsbDevice() {

        // usbManager must already be set. When several supported devices are attached, the device
        // map's iteration order decides which one is returned.
        LogUtil.d("--------------------->usb count =" + usbManager.getDeviceList().size());
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            LogUtil.d("--------------------->  vid:" + String.format("%04X", usbDevice.getVendorId()) + " Pid:" + String.format("%04X", usbDevice.getProductId()));
            // The ids are compared in decimal; the log line above prints them as four-digit hex.
            if ((usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 12305) ||
                    (usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 12304) ||
                    (usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 12306) ||
                    (usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 40961) ||
                    (usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 40963) ||
                    (usbDevice.getVendorId() == 1137 && usbDevice.getProductId() == 28674) ||
                    (usbDevice.getVendorId() == 1137 && usbDevice.getProductId() == 28675) ||
                    (usbDevice.getVendorId() == 1137 && usbDevice.getProductId() == 41234) ||
                    (usbDevice.getVendorId() == 1137 && usbDevice.getProductId() == 41299) ||
                    (usbDevice.getVendorId() == 1137 && usbDevice.getProductId() == 41253)||
                    (usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 12337)) {
                return usbDevice;
            }
        }
        return null;
    }

    /**
     * 接收数据(长度模式)
     *
     * @param len     读取的长度
     * @param timeout 超时
     * @return 返回的数据流
     */
    public byte[] receiveData(int len, int timeout) {

        // Also returns null when usbReceive reports a transfer error or a short read, so callers
        // get exactly len bytes or null.
        if (usbPort == null) {
            return null;
        }

        byte[] dataBuffer = new byte[len];

        int readLen = usbPort.usbReceive(len, dataBuffer, timeout);
        if (readLen < 0 || readLen < len) {
            return null;
        }

        return dataBuffer;
    }

    /**
     * 缓存流数据
     */
    public int available() {

        if (usbPort == null) {
            return 0;
        }

        // Counts only bytes already cached from earlier packets; no transfer is made.
        return usbPort.available();
    }

    /**
     * 清空缓存
     */
    public void clear() {

        if (usbPort == null) {
            return;
        }

        // Cached bytes are discarded, so the next usbReceive reads fresh packets from the device.
        usbPort.clear();
    }

    /**
     * 释放资源
     */
    public int release() {

        // Returns 0 whether or not a port exists.
        if (usbPort != null) {
            usbPort.release();
        }
        return 0;
    }

    /**
     * Expects "vid:pid:in:out:readLen:writeLen", with vid and pid in hex. With
     * "1A2B:3C4D:bulk:bulk:64:64", vid is 6699 and pid is 15437; on a match both endpoint types
     * become bulk and both block lengths 64. Returns false for null or empty input or for another
     * device.
     */
    private boolean compareVidPid(String strFormat) {
        if (strFormat == null || strFormat.length() == 0) {
            return false;
        }
        LogUtil.d(TAG, "compareVidPid :  strFormat = " + strFormat);
        String[] result = strFormat.split(":");
        // Non-hex ids throw NumberFormatException, and a string without a colon throws on
        // result[1].
        int vid = Integer.parseInt(result[0], 16);
        int pid = Integer.parseInt(result[1], 16);
        LogUtil.d(TAG, "compareVidPid :  table vid =" + Integer.toHexString(vid) + " pid= " + Integer.toHexString(pid));
        LogUtil.d(TAG, "compareVidPid :  device vid =" + Integer.toHexString(usbDevice.getVendorId()) + " pid= " + Integer.toHexString(usbDevice.getProductId()));
        if (vid == usbDevice.getVendorId() && pid == usbDevice.getProductId()) {
            LogUtil.d(TAG, "compareVidPid : OK  vid =" + Integer.toHexString(vid) + " pid= " + Integer.toHexString(pid));
            // Fields after the ids are read only on a match and only when a port exists, which
            // initUsb creates first; all six fields are then required.
            if (usbPort != null) {
                String usbInEndPointDesc = result[2];
                String usbOutEndPointDesc = result[3];
                if (usbInEndPointDesc.equalsIgnoreCase(UsbPort.UsbEndPointType.control.name())) {
                    usbPort.setUsbInEndPointType(UsbPort.UsbEndPointType.control);
                } else if (usbInEndPointDesc.equalsIgnoreCase(UsbPort.UsbEndPointType.interrupt.name())) {
                    usbPort.setUsbInEndPointType(UsbPort.UsbEndPointType.interrupt);
                } else if (usbInEndPointDesc.equalsIgnoreCase(UsbPort.UsbEndPointType.bulk.name())) {
                    usbPort.setUsbInEndPointType(UsbPort.UsbEndPointType.bulk);
                } else {
                    // An unknown name selects none, and transfers in that direction then return
                    // -1.
                    usbPort.setUsbInEndPointType(UsbPort.UsbEndPointType.none);
                }

                if (usbOutEndPointDesc.equalsIgnoreCase(UsbPort.UsbEndPointType.control.name())) {
                    usbPort.setUsbOutEndPointType(UsbPort.UsbEndPointType.control);
                } else if (usbOutEndPointDesc.equalsIgnoreCase(UsbPort.UsbEndPointType.interrupt.name())) {
                    usbPort.setUsbOutEndPointType(UsbPort.UsbEndPointType.interrupt);
                } else if (usbOutEndPointDesc.equalsIgnoreCase(UsbPort.UsbEndPointType.bulk.name())) {
                    usbPort.setUsbOutEndPointType(UsbPort.UsbEndPointType.bulk);
                } else {
                    usbPort.setUsbOutEndPointType(UsbPort.UsbEndPointType.none);
                }

                // Block lengths are decimal; a write length of zero makes usbSend divide by zero.
                int read_block_len = Integer.parseInt(result[4]);
                int write_block_len = Integer.parseInt(result[5]);
                usbPort.setReadBlockLen(read_block_len);
                usbPort.setWriteBlockLen(write_block_len);
            }
            return true;
        }
        LogUtil.d(TAG, "compareVidPid : failed  vid =" + Integer.toHexString(usbDevice.getVendorId()) + " pid= " + Integer.toHexString(usbDevice.getProductId()));
        return false;
    }
}

/*
 * Drives one claimed USB interface, moving data in fixed-size packets through a control, interrupt
 * or bulk transfer chosen separately for each direction. begin() checks permission, picks the
 * interface, opens and claims it, and records its interrupt and bulk endpoints. usbSend splits the
 * caller's buffer into writeBlockLen packets. usbReceive reads readBlockLen packets into a byte
 * cache and serves the caller from it, keeping surplus bytes for later calls. The endpoint types
 * and block lengths must be set before any transfer, since they start as none and zero; end()
 * releases the interface and closes the connection.
 */
package com.alrilor.driver.usb.sub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.LocalByteBuffer;
import com.alrilor.driver.utils.LogUtil;

import java.util.Arrays;

public class UsbPort {

    /**
     * With none set for a direction, usbSend and usbReceive return -1 whenever they must reach the
     * device in that direction.
     */
    public enum UsbEndPointType{
        bulk,interrupt,control,none
    }


    public void setReadBlockLen(int readBlockLen){
        this.readBlockLen = readBlockLen;
    }

    public void setWriteBlockLen(int writeBlockLen){
        this.writeBlockLen = writeBlockLen;
    }

    public void setUsbInEndPointType(UsbEndPointType usbInEndPointType){
        this.usbInEndPointType = usbInEndPointType;
    }

    public void setUsbOutEndPointType(UsbEndPointType usbOutEndPointType){
        this.usbOutEndPointType = usbOutEndPointType;
    }

    private UsbEndPointType usbInEndPointType = UsbEndPointType.none;  //usb  in endpoint  type: control, interrupt, bulk or none
    private UsbEndPointType usbOutEndPointType = UsbEndPointType.none; //usb  out endpoint  type: control, interrupt, bulk or none


    /**
     * Packet sizes used to split transfers; both start at zero, so the setters must run before
     * usbSend or before a receive that reads from the device.
     */
    private int readBlockLen;
    private int writeBlockLen;

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;
    //use for interrupt
    private UsbEndpoint epOut;
    private UsbEndpoint epIn;

    //use for bulk
    private UsbEndpoint bulkEpOut;
    private UsbEndpoint bulkEpIn;

    /**
     * Holds bytes read from the device that no caller has taken yet; created with a size of 4096.
     */
    private LocalByteBuffer byteBufCache;

    /**
     * The connection is not opened here; begin() opens it after Drive has applied the transfer
     * settings.
     */
    public UsbPort(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        byteBufCache = new LocalByteBuffer(4096);
    }

    public int available() {
        // Bytes cached by usbReceive that have not yet been copied out.
        return byteBufCache.readableBytes();
    }

    public void clear(){
        byteBufCache.clear();
    }

    /**
     * Returns without touching the connection; end() is what closes it.
     */
    public void release(){
        return ;
    }

    /**
     * Splits buf into packets of writeBlockLen, rounding up: 100 bytes with blocks of 64 give
     * packetSum 2 and remainder 36. Returns the sum of the lengths the transfers report, or -1 on
     * the first failing transfer, when earlier packets have already gone out. An empty buf sends
     * nothing and returns 0.
     */
    public int usbSend(byte[] buf,int timeOut){
        int totalLen = buf.length;
        int packetSum = 0;
        int remainder = 0;

        // writeBlockLen must be positive; zero throws ArithmeticException here.
        packetSum = totalLen / writeBlockLen;
        remainder = totalLen % writeBlockLen;
        if(remainder!=0) {
            packetSum++;
        }

        int resSend = 0;
        if(usbOutEndPointType == UsbEndPointType.control){
            // Control and interrupt modes send full writeBlockLen packets, so 100 bytes go out as
            // 64 bytes, then 36 data bytes followed by 28 zeros, and the padding counts toward the
            // result.
            for (int i=0; i < packetSum; i++) {
                byte[] buffer = new byte[writeBlockLen];
                // On the last packet with remainder 0, (i + 1) * writeBlockLen equals totalLen, so
                // a full block is copied.
                System.arraycopy(buf, writeBlockLen * i, buffer, 0, (i + 1) * writeBlockLen > totalLen ? remainder : writeBlockLen);
                LogUtil.d("usbSend control : len = " + writeBlockLen + " -> " + HexDump.toHexString(buffer));
                // The packet goes out as a fixed class request to interface 0, not through an
                // endpoint.
                int len = usbDeviceConnection.controlTransfer(0x21, 9, 0x0300, 0, buffer, buffer.length, timeOut);
                if (len < 0) {
                    return -1;
                }
                resSend += len;
            }
        }else if(usbOutEndPointType == UsbEndPointType.interrupt){
            for (int i = 0; i < packetSum; i++) {
                byte[] buffer = new byte[writeBlockLen];
                System.arraycopy(buf, writeBlockLen * i, buffer, 0, (i + 1) * writeBlockLen > totalLen ? remainder : writeBlockLen);
                LogUtil.d("usbSend interrupt : len = " + writeBlockLen + " -> " + HexDump.toHexString(buffer));
                int len = usbDeviceConnection.bulkTransfer(epOut, buffer, buffer.length, timeOut);
                if (len < 0) {
                    return -1;
                }
                resSend += len;
            }
        }else if(usbOutEndPointType == UsbEndPointType.bulk){

            if(remainder!=0){  //最后不足最大包长的一包在循环之后单独发送
                packetSum--;
            }

            for (int i = 0; i < packetSum; i++) {
                byte[] buffer = new byte[writeBlockLen];
                System.arraycopy(buf, writeBlockLen * i, buffer, 0, writeBlockLen);
                LogUtil.d("usbSend interrupt : len = " + writeBlockLen + " -> " + HexDump.toHexString(buffer));
                int len = usbDeviceConnection.bulkTransfer(bulkEpOut, buffer, buffer.length, timeOut);
                if (len < 0) {
                    return -1;
                }
                resSend += len;
            }

            // Bulk mode sends no padding: 100 bytes with blocks of 64 go out as 64 bytes in the
            // loop and 36 bytes here. Using resSend as the offset assumes each full packet was
            // sent whole.
            if (remainder > 0){
                byte[] buffer = new byte[totalLen - resSend];
                System.arraycopy(buf, resSend, buffer, 0, totalLen - resSend);
                LogUtil.d("usbSend interrupt : len = " + writeBlockLen + " -> " + HexDump.toHexString(buffer));
                int len = usbDeviceConnection.bulkTransfer(bulkEpOut, buffer, buffer.length, timeOut);
                if (len < 0) {
                    return -1;
                }
                resSend += len;
            }
        }
        else{
            resSend = -1;
            LogUtil.d("usbSend : usbOutEndPointType error");
        }

        return resSend;
    }


    /**
     * Pulls enough readBlockLen packets for expectedLen bytes into the cache, then copies into
     * buffer with readBytes. Surplus stays cached for the next call. With 30 bytes cached,
     * expectedLen 100 and blocks of 64, it needs 70 and reads 2 packets. On success it returns
     * expectedLen; -1 when short packets brought fewer bytes.
     */
    public int usbReceive(int expectedLen, byte[] buffer, int timeOut){

        // A cache that already holds expectedLen bytes is served with no transfer, even when the
        // in endpoint type is none.
        if(expectedLen > available()){//响应数据不够
            int needReadLen = expectedLen - available();
            int packetSum = 0;//总数据包包数
            int remainder = 0;//最后一包剩余数据长度
            // readBlockLen must be positive when a read is needed, or this division throws.
            packetSum = needReadLen / readBlockLen;
            remainder = needReadLen % readBlockLen;

            if(remainder != 0){
                packetSum++;
            }

            byte[] tempBuffer = new byte[readBlockLen];

            for(int i = 0; i< packetSum; i++){
                int tempLength = -1;
                // The cache takes only tempLength bytes, so this zeroing affects only the logged
                // hex of a short packet.
                Arrays.fill(tempBuffer,(byte)0);
                if(this.usbInEndPointType == UsbEndPointType.control) {//读控制请求
                    // Control mode reads through a fixed class request to interface 0, not through
                    // an endpoint.
                    tempLength = usbDeviceConnection.controlTransfer(0xA1, 1,  0x0300, 0, tempBuffer, readBlockLen, timeOut);
                    LogUtil.d("usbReceive control : len = " + tempLength + " -> " + HexDump.toHexString(tempBuffer));
                }else if(this.usbInEndPointType == UsbEndPointType.interrupt){//读中断请求
                    tempLength = usbDeviceConnection.bulkTransfer(epIn , tempBuffer, readBlockLen, timeOut);
                    LogUtil.d("usbReceive interrupt : len =  " + tempLength + " -> " + HexDump.toHexString(tempBuffer));
                }else if(this.usbInEndPointType == UsbEndPointType.bulk) {
                    tempLength = usbDeviceConnection.bulkTransfer(bulkEpIn, tempBuffer, readBlockLen, timeOut);
                    LogUtil.d("usbReceive interrupt : len =  " + tempLength + " -> " + HexDump.toHexString(tempBuffer));
                }else{
                    LogUtil.d("usbReceive : usbOutEndPointType error ");
                    return -1;
                }

                if(tempLength >= 0) {
                    // Only the bytes the transfer returned go to the cache, so a short packet adds
                    // no zero tail.
                    byteBufCache.writeBytes(tempBuffer, 0, tempLength);//添加到缓冲区
                }else{
                    // A failed transfer returns its negative result at once; bytes from earlier
                    // packets in this call stay cached.
                    return tempLength;
                }

            }
            // Short packets left too few bytes: they stay cached for the next call.
            if (expectedLen > available()) {
                return -1;
            }
        }

        byteBufCache.readBytes(buffer);//从缓冲区复制数据

        return expectedLen;
    }



    /**
     * Checks manager, device, permission and then interface setup, in that order; returns true
     * only when an interface was claimed and its endpoints recorded.
     */
    public boolean begin() {
        if (usbManager == null) {
            LogUtil.d("usbManager == null");
            return false;
        }
        if (usbDevice == null) {
            LogUtil.d("usbDevice == null");
            return false;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            LogUtil.d("!usbManager.hasPermission(usbDevice)");
            return false;
        }

        if (!getUsbInterfaces()) {
            LogUtil.d("!getUsbInterfaces()");
            return false;
        }

        return true;
    }

    /**
     * True while a connection is open; end() and a failed claim both clear it.
     */
    public boolean isConnected(){
        if(usbDevice==null||usbDeviceConnection==null) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * With device and interface already cleared, setUSBInterface releases and closes any open
     * connection and then takes its else branch, so end() returns false.
     */
    public boolean end() {
        epOut = null;
        epIn = null;
        bulkEpOut = null;
        bulkEpIn =null;
        usbDevice = null;
        usbInterface = null;
        return setUSBInterface();
    }

    /**
     * Endpoints are assigned after setUSBInterface because reopening clears them and
     * assignEndpoint needs an open connection.
     */
    private boolean getUsbInterfaces() {
        usbInterface = findUSBInterfaceByVIDPID();
        if (usbInterface != null) {
            boolean isSet = setUSBInterface();
            if (!isSet) {
                return false;
            }
            assignEndpoint();
            return true;
        }
        return false;
    }

    /**
     * Closes any earlier connection, then opens the device and claims usbInterface. Returns true
     * only when the claim succeeds. A failed claim, or a missing device or interface, also clears
     * the device, interface and endpoints, so begin() on this port cannot succeed again.
     */
    private boolean setUSBInterface(){
        if (usbDeviceConnection != null) {
            // Device and interface stay, so begin() can open them again; end() clears them first.
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
            epOut = null;
            epIn = null;
            bulkEpOut = null;
            bulkEpIn =null;
        }

        if (usbDevice != null && usbInterface != null) {

            usbDeviceConnection = usbManager.openDevice(usbDevice);
            if (usbDeviceConnection != null) {
                // Passing true as force lets Android detach a kernel driver bound to the
                // interface.
                if (usbDeviceConnection.claimInterface(usbInterface, true)) {
                    return true;
                } else {
                    usbInterface = null;
                    usbDeviceConnection.close();
                    usbDeviceConnection = null;
                    usbDevice = null;
                    epOut = null;
                    epIn = null;
                    bulkEpOut = null;
                    bulkEpIn =null;
                }
            }
        } else {
            usbInterface = null;
            usbDevice = null;
            epOut = null;
            epIn = null;
            bulkEpOut = null;
            bulkEpIn =null;
        }
        return false;
    }


    /**
     * For vendor 9595 with product 40961 or 40963, it scans every interface and keeps the last one
     * of class USB_CLASS_CSCID with subclass and protocol 0. For other devices it returns the
     * first HID interface whose subclass and protocol are 0/0, 1/1 or 0/1. Returns null when
     * nothing matches.
     */
    private UsbInterface findUSBInterfaceByVIDPID() {
        int count = usbDevice.getInterfaceCount();

        UsbInterface usbInterface = null;

        LogUtil.d("getInterfaceCount = " + count);
        for (int i = 0; i < count; i++) {
            UsbInterface mUsbInterface = usbDevice.getInterface(i);
            LogUtil.d(" class = " + mUsbInterface.getInterfaceClass() + " subclass = " + mUsbInterface.getInterfaceSubclass() + " protocol = " + mUsbInterface.getInterfaceProtocol());
            if((usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 40961)||
                    (usbDevice.getVendorId() == 9595 && usbDevice.getProductId() == 40963)) {
                if ((mUsbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID
                        && mUsbInterface.getInterfaceSubclass() == 0
                        && mUsbInterface.getInterfaceProtocol() == 0)) {
                    usbInterface = mUsbInterface;
                }
            }else{
                if ((mUsbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                        && mUsbInterface.getInterfaceSubclass() == 0
                        && mUsbInterface.getInterfaceProtocol() == 0) ||
                        (mUsbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                                && mUsbInterface.getInterfaceSubclass() == 1
                                && mUsbInterface.getInterfaceProtocol() == 1) ||
                        (mUsbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                                && mUsbInterface.getInterfaceSubclass() == 0
                                && mUsbInterface.getInterfaceProtocol() == 1)) {

                    usbInterface = mUsbInterface;

                    return usbInterface;
                }
            }
        }
        return usbInterface;
    }

    /**
     * When several endpoints share a type and direction, the last one in the interface wins; kinds
     * the interface lacks stay null.
     */
    private void assignEndpoint() {
        if(usbDeviceConnection == null){
            return ;
        }

        if(usbInterface == null){
            return ;
        }

        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = ep;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIn = ep;
                }
            } else if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    bulkEpOut = ep;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    bulkEpIn = ep;
                }
            }
        }
    }
}

/*
 * Manages one RFCOMM link to a classic Bluetooth device through a process-wide singleton. connect
 * checks the adapter, starts bonding with a fixed PIN and polls until bonded, then opens an
 * insecure socket on a worker thread with a bounded wait. receiveData pulls bytes from the socket
 * stream into a 4096-byte LocalByteBuffer that callers drain in exact-length chunks, while
 * sendData writes straight to the socket stream. A broadcast receiver on its own HandlerThread
 * tracks ACL events for the cached device and answers pairing requests. The connected flag is
 * written by the connect worker, the receiver thread and close.
 */
package com.alrilor.driver.bluetooth.classic.sub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.alrilor.driver.utils.ClsUtils;
import com.alrilor.driver.utils.ErrorCode;
import com.alrilor.driver.utils.LocalByteBuffer;
import com.alrilor.driver.utils.LocalUUID;
import com.alrilor.driver.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * 状态(状态流程图): idle(闲置) -> pairing(配对中) -> connecting(连接中) -> connected(连接成功)
 *
 */

public class BluetoothClassicManagerOptimized {

    private final String TAG = "BluetoothClassicManagerOptimized";

    private Context mContext;

    private final BluetoothAdapter mBluetoothAdapter;


    /**
     * Set by the connect worker, cleared by close, and flipped by ACL broadcasts on the receiver
     * thread, hence volatile.
     */
    private volatile boolean bIsConnected = false;//是否已连接，默认未连接
    private boolean bHasRegisterReceiver = false;
    private BluetoothSocket mBluetoothSocket = null;//连接建立的通道
    private InputStream mInputStream = null;//输入流，用来接收蓝牙数据
    private OutputStream mOutputStream = null;
    private BluetoothDevice mCacheBluetoothDevice = null;//当前设备

    private BluetoothReceiver mBluetoothReceiver = null;
    private HandlerThread mReceiverThread = null;

    /**
     * Scratch array for single stream reads in receiveData; each read moves at most 1024 bytes
     * into mByteBuffer before the next read reuses it.
     */
    byte[] buffer = new byte[1024];//buffer store for the stream

    /**
     * Accumulates socket bytes so receiveData can hand back exactly the requested length even when
     * the data arrives split over several reads.
     */
    private LocalByteBuffer mByteBuffer = null;//用来接收 输入流 的缓冲区

    private static BluetoothClassicManagerOptimized mBluetoothClassicManagerOptimized = null;

    /**
     * The same PIN is used when starting a bond and when answering a pairing request broadcast.
     */
    private String pairPin = "0000";


    /**
     * Creates the single instance on the first call and keeps the application context, not the
     * caller's; later calls ignore their context argument.
     */
    public static BluetoothClassicManagerOptimized getInstance(Context context){
        if(mBluetoothClassicManagerOptimized == null){
            mBluetoothClassicManagerOptimized = new BluetoothClassicManagerOptimized(context.getApplicationContext());
        }
        return mBluetoothClassicManagerOptimized;
    }

    private BluetoothClassicManagerOptimized(Context context){
        // getDefaultAdapter returns null on hardware without Bluetooth, which isSupportBluetooth
        // checks before connect touches the adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mContext = context;
        if(mByteBuffer == null){
            mByteBuffer = new LocalByteBuffer(4096);
        }
    }

    private boolean isSupportBluetooth(){
        if (mBluetoothAdapter == null) {
            return false;
        }else{
            return true;
        }
    }

    private boolean isEnabled(){
        if (mBluetoothAdapter == null){
            LogUtil.e(TAG, "mBluetoothAdapter not initialized");
        }
        return mBluetoothAdapter.isEnabled();
    }

    private boolean cancelDiscovery(){
        if (mBluetoothAdapter == null){
            LogUtil.e(TAG, "mBluetoothAdapter not initialized");
        }
        return mBluetoothAdapter.cancelDiscovery();
    }

    private boolean isDiscovering(){
        if (mBluetoothAdapter == null){
            LogUtil.e(TAG, "mBluetoothAdapter not initialized");
        }
        return mBluetoothAdapter.isDiscovering();
    }

    /**
     * Returns an ErrorCode value. The timeout is applied twice, once to the bond wait and once to
     * the socket connect, so the whole call can take close to twice timeout.
     */
    public  int connect(String unique, long timeout, TimeUnit timeUnit){

        if(!isSupportBluetooth()){
            return ErrorCode.OPEN_ERROR_INIT;
        }

        if(!isEnabled()){
            return ErrorCode.OPEN_ERROR_BLUETOOTH_OFF;
        }

        if(isDiscovering()){
            cancelDiscovery();
        }

        // The address must be six colon-separated uppercase hex pairs; a malformed string returns
        // before any socket, receiver or cached device changes.
        if(!BluetoothAdapter.checkBluetoothAddress(unique)){
            return ErrorCode.OPEN_ERROR_INVALID_ADDRESS;
        }

        // close() also unregisters the receiver, which is registered again just below. A socket
        // left from the last connect is closed even when an ACL event already cleared the flag.
        if(bIsConnected || mBluetoothSocket != null){
            close();
        }

        // Registering before pairing lets the receiver answer the pairing request that the bond
        // attempt can raise.
        registerReceiver();

        mCacheBluetoothDevice = mBluetoothAdapter.getRemoteDevice(unique);
        // The result is ignored; if bonding never starts, the loop below simply polls until the
        // timeout.
        pairdDevice(mCacheBluetoothDevice, pairPin);



        // 等待配对完成，超时返回 -2
        long startTime = System.currentTimeMillis();
        // Polls without sleeping on the calling thread, up to timeout in timeUnit.
        while (mCacheBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED){
            // With timeout 10000 and MILLISECONDS the limit is 10000 ms, after which
            // OPEN_ERROR_TIMEOUT is returned.
            if(System.currentTimeMillis() - startTime > timeUnit.toMillis(timeout)){
                return ErrorCode.OPEN_ERROR_TIMEOUT;
            }
        }


        try {
            // A fresh executor per call lets the blocking socket connect be bounded by timeout in
            // timeUnit. Future.get does not stop the task when it times out; the executor's thread
            // ends with the task.
            ExecutorService tmpExecutorService = Executors.newSingleThreadExecutor();
            Future<Boolean> tmpFuture =  tmpExecutorService.submit(new ConnectCallable());
            // shutdown stops the executor's thread once the submitted task finishes; it does not
            // cancel the task.
            tmpExecutorService.shutdown();
            // On timeout the worker may still be blocked in connect, and can later set the socket,
            // streams and flag after this method has returned.
            Boolean ret = tmpFuture.get(timeout, timeUnit);//处理超时情况


            if(ret == null){
                return ErrorCode.OPEN_ERROR_FAILED;
            }else{
                if(ret){
                    return ErrorCode.OPEN_ERROR_SUCCESS;
                }else{
                    return ErrorCode.OPEN_ERROR_FAILED;
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            return ErrorCode.OPEN_ERROR_TIMEOUT;
        }

        // Reached only after an InterruptedException or ExecutionException, both reported as a
        // plain failure.
        return ErrorCode.OPEN_ERROR_FAILED;

    }

    //蓝牙管理类的连接方法
    // 读取绑定设备的socket
    // 缓存这个socket
    private class ConnectCallable implements Callable<Boolean>{
        /**
         * Runs on the executor thread and returns the flag's value, so an IOException anywhere in
         * the sequence yields false.
         */
        @Override
        public Boolean call() throws Exception {
            try {
                mBluetoothSocket = mCacheBluetoothDevice.createInsecureRfcommSocketToServiceRecord(LocalUUID.UUID_SDP);
                // connect blocks until the link is up or fails, which is why this runs off the
                // caller's thread under a bounded wait.
                mBluetoothSocket.connect();
                mInputStream = mBluetoothSocket.getInputStream();
                mOutputStream = mBluetoothSocket.getOutputStream();
                // The streams are assigned before the flag is set, so sendData and receiveData
                // find them once the flag is true.
                bIsConnected = true;
            } catch (IOException e) {
                e.printStackTrace();
                bIsConnected = false;
            }
            return bIsConnected;
        }
    }


    /**
     * 配对
     * @param btDevice
     */
    public  boolean pairdDevice(BluetoothDevice btDevice, String strPsw) {


        // Returns true only when no bond existed and both reflective calls ran without throwing;
        // an already bonded device returns false, which is why connect polls the bond state
        // instead of using this result.
        boolean result = false;
        if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                LogUtil.i("pairdDevice", "NOT BOND_BONDED");
                ClsUtils.setPin(btDevice.getClass(), btDevice, strPsw); //手机和蓝牙采集卡配对
                //返回值 true ：配对请求已发出
                ClsUtils.createBond(btDevice.getClass(), btDevice);
                result = true;
            } catch (Exception e) {
                LogUtil.i("pairdDevice", "setPiN failed!");
                e.printStackTrace();
            }
        } else {
            LogUtil.i("paird", "HAS BOND_BONDED");
        }
        return result;
    }


    //断开Socket
    public void close(){
        //先断开连接：ACL 断开或连接超时后标记已清除，留下的 socket 和流同样关闭
        if(bIsConnected || mBluetoothSocket != null){

            // Streams close before the socket; an IOException stops the remaining closes in this
            // block.
            try {
                if(mInputStream != null){
                    mInputStream.close();
                }

                if(mOutputStream != null){
                    mOutputStream.close();
                }

                if(mBluetoothSocket != null){
                    mBluetoothSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The receiver is unregistered even when nothing was connected, so a connect that timed
        // out during bonding still ends its HandlerThread.
        unRegisterReceiver();

        bIsConnected = false;//最后标记未连接
    }


    /**
     * 注册广播接收器
     */
    private void registerReceiver(){

        // The flag prevents a second receiver and a second HandlerThread from being created when
        // init and connect both register.
        if(bHasRegisterReceiver == false){

            mBluetoothReceiver = new BluetoothReceiver();

            IntentFilter tmpIntentFilter = new IntentFilter();
            tmpIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            tmpIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            tmpIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            tmpIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // Broadcasts are delivered on this dedicated thread, so onReceive runs concurrently
            // with connect's polling loop.
            mReceiverThread = new HandlerThread("BluetoothReceiverThread");
            mReceiverThread.start();
            Handler tmpHandler = new Handler(mReceiverThread.getLooper());

            mContext.registerReceiver(mBluetoothReceiver, tmpIntentFilter, null, tmpHandler);
            bHasRegisterReceiver = true;

        }else{
            LogUtil.w(TAG,"Not necessary , BluetoothReceiver has registered");
        }
    }

    /**
     * 解除广播
     */
    private void unRegisterReceiver() {
        // quitSafely lets already queued broadcasts finish before the looper stops; the next
        // registerReceiver builds a new thread.
        if(bHasRegisterReceiver == true){
            mContext.unregisterReceiver(mBluetoothReceiver);
            mReceiverThread.quitSafely();
            bHasRegisterReceiver = false;
        }

    }

    /**
     * Acts only on events whose device address matches the cached device; other devices' ACL and
     * pairing events are only logged, and bond state changes are logged for any device without
     * changing state.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            BluetoothDevice device;
            //比较当前设备的Mac地址和注册的Mac地址做判断
            String action = intent.getAction();

            if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.i(TAG, "ACTION_ACL_CONNECTED : " + (device.getName() == null ? "no_name" : device.getName()));
                // The flag follows the ACL link event alone, whether or not the RFCOMM socket
                // exists.
                if(mCacheBluetoothDevice != null && device.getAddress().equals(mCacheBluetoothDevice.getAddress())){
                    bIsConnected = true;
                }
            }else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.i(TAG, "ACTION_ACL_DISCONNECTED : " + (device.getName() == null ? "no_name" : device.getName()));
                if(mCacheBluetoothDevice != null && device.getAddress().equals(mCacheBluetoothDevice.getAddress())){
                    bIsConnected = false;
                }
            }else if(action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)){

                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                LogUtil.i(TAG, "PAIRING_REQUEST");
                if(btDevice == null || mCacheBluetoothDevice == null
                        || !btDevice.getAddress().equals(mCacheBluetoothDevice.getAddress())){
                    return;
                }
                try {
                    ClsUtils.setPin(btDevice.getClass(), btDevice, pairPin); //手机和蓝牙采集卡配对
                    ClsUtils.setPairingConfirmation(btDevice.getClass(), btDevice, true);
                    ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);//远程连接弹出配对连接框自动取消
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {

                // A missing extra gives -1, which falls into the default case and is ignored.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                switch (bondState) {
                    case BluetoothDevice.BOND_NONE://10
                        LogUtil.i(TAG, "BOND_NONE");

                        break;
                    case BluetoothDevice.BOND_BONDED://12
                        LogUtil.i(TAG, "BOND_BONDED");
                        break;

                    case BluetoothDevice.BOND_BONDING://11
                        LogUtil.i(TAG, "BOND_BONDING");
                        break;
                    default:
                        break;

                }
            }
        }
    }


    /**
     * Writes the whole array and flushes. Before a connection the stream is null and false is
     * returned; an IOException also returns false.
     */
    public boolean sendData(byte[] cmdBuff, int timeout){
        boolean isSendOk = false;
        try {
            if(mOutputStream == null){
                return false;
            }else{
                mOutputStream.write(cmdBuff);
                mOutputStream.flush();
                isSendOk = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSendOk;
    }

    /**
     * 接收数据要判断包长度，处理长度不够的逻辑；
     **/
    public int receiveData(int expectedLen, byte[] dataBuffer, int timeout){

        // The socket is read only when the buffer holds fewer than expectedLen bytes. Example:
        // expectedLen 10 with 4 buffered polls the stream until at least 10 are buffered, or
        // returns -1 after timeout ms or on IOException, leaving any bytes read in the buffer for
        // the next call.
        if(expectedLen > available()){

            long startTime = System.currentTimeMillis();
            //对InputStream进行读取
            while(System.currentTimeMillis() - startTime < timeout ){

                try {
                    int availableLen = mInputStream.available();
                    if(availableLen > 0){

                        // read is only called when bytes are waiting; one read can take up to 1024
                        // bytes, more than asked, and the surplus stays buffered.
                        int readLen = mInputStream.read(buffer);
                        LogUtil.i(TAG,"readLen = " + readLen);
                        if(readLen > 0){
                            mByteBuffer.writeBytes(buffer, 0, readLen);
                        }

                        if(available() >= expectedLen) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            if(available() < expectedLen){
                return -1;
            }
        }

        // The return value is expectedLen itself, not a count reported by the buffer.
        mByteBuffer.readBytes(dataBuffer);

        return expectedLen;
    }

    /**
     * Only returns 0; the socket and receiver stay as they are, so callers must close separately.
     */
    public int release(){

        return 0;
    }

    /**
     * Registers the receiver ahead of connect; connect's own registration then finds the flag set
     * and only logs.
     */
    public boolean init() {
        registerReceiver();
        return true;
    }

    /**
     * Drops unread buffered bytes, such as the surplus left by an earlier read.
     */
    public void clear(){
        mByteBuffer.clear();
    }

    /**
     * Counts buffered bytes only, not bytes still waiting in the socket stream.
     */
    public int available(){
        return mByteBuffer.readableBytes();
    }

}

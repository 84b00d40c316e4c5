/*
 * Sends an update file to a reader through BasicOper on a background thread and reports each stage
 * to a FirmwareUpgradeResultInterface. The StartUpgrade overloads fill in type 1, the serial path
 * /dev/ttyHSL1 and 115200 baud. Type 1 then runs the Dfu sequence: open, enter update state,
 * begin, packet loop. Type 2 runs the WordStock sequence: open, begin, packet loop. The worker
 * threads never call the listener themselves; they post numbered messages to mHandler, whose
 * handleMessage turns each code into the matching callback. BasicOper replies are pipe-separated
 * strings whose first field is a status, with "0000" meaning success, and whose second field gives
 * a packet length.
 */
package com.alrilor.NDKMethod;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrilor.driver.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 固件升级工具类
 *
 */
public class FirmwareUpgrade {
    /**
     * 升级回调接口
     */
    private FirmwareUpgradeResultInterface firmwareUpgradeResultInterface;
    /**
     * 日志TAG
     */
    private String TAG = "固件升级---------------->";

    /**
     * 构造函数
     */
    public FirmwareUpgrade(FirmwareUpgradeResultInterface firmwareUpgradeResultInterface) {
        // handleMessage calls this listener for every posted message, so a null listener would
        // throw at the first message.
        this.firmwareUpgradeResultInterface = firmwareUpgradeResultInterface;
    }

    /**
     * 开始升级
     */
    public void StartUpgrade(String pathName) {
        // Shorthand for the type-1 sequence on the default port; it returns at once while the
        // upgrade runs on its own thread.
        StartUpgrade(pathName, "/dev/ttyHSL1", 115200);
    }

    /**
     * 开始升级
     */
    public void StartUpgrade(int type, String pathName) {
        // Same port defaults, but type picks the sequence: 1 runs the Dfu packet loop and 2 the
        // WordStock loop. Any other value only stores the fields and starts no thread.
        StartUpgrade(type, pathName, "/dev/ttyHSL1", 115200);
    }

    /**
     * 开始升级
     *
     * @param pathName   升级文件路径
     * @param serialPath 串口地址
     * @param baudRate   添加波特率参数
     */
    public void StartUpgrade(String pathName, String serialPath, int baudRate) {
        StartUpgrade(1, pathName, serialPath, baudRate);
    }

    /**
     * 开始升级
     *
     * @param pathName   升级文件路径
     * @param serialPath 串口地址
     * @param baudRate   添加波特率参数
     */
    public void StartUpgrade(int type, String pathName, String serialPath, int baudRate) {
        // The values are kept in fields, but the runnables below read the parameters captured from
        // this call, which hold the same values.
        this.pathName = pathName;
        this.serialPath = serialPath;
        this.baudRate = baudRate;
        // Type 1 order: open the port, ask the reader to enter update state, pause, check storage
        // and file, begin the download, then send packets of whatever lengths the reader asks for.
        if (type == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int openResult = -1;
                        // mUpdateType starts at UPDATE_TYPE_COM and nothing here changes it, so
                        // this branch opens the port. Otherwise openResult stays -1 and code 10 is
                        // posted.
                        if (mUpdateType == UPDATE_TYPE_COM) {
                            openResult = BasicOper.dc_open("COM", null, serialPath, baudRate);
                        } else if (mUpdateType == UPDATE_TYPE_USB) {
                        }
                        // dc_open reports failure as a negative value; the thread then posts 10
                        // and returns before any other code is sent.
                        if (openResult < 0) {
                            mHandler.sendEmptyMessage(10);
                            Log.d(TAG, "dc_open  ret = " + openResult);
                            return;
                        }
                        // Codes 2 and then 0 tell the listener the port is open and the
                        // update-state request is being made.
                        mHandler.sendEmptyMessage(2);
                        mHandler.sendEmptyMessage(0);
                        // 通知设备进入升级状态，只在第三次仍失败时判定失败
                        for (int i = 1; i <= 3; i++) {
                            // Success here is a reply that starts with "0000", so anything after
                            // the status is ignored. Tries 1 and 2 retry silently.
                            ret = BasicOper.dc_DfuAccess();
                            Log.d(TAG, "dc_DfuAccess " + i + "ret = " + ret);
                            if (!ret.startsWith(SUCCESS_CODE)) {
                                if (i == 3) {
                                    Log.d(TAG, "通知设备进入升级状态失败");
                                    mHandler.sendEmptyMessage(9);
                                    return;
                                }
                            } else {
                                break;
                            }
                        }
                        // Code 13 is posted before the pause. The COM path waits 2 s with the port
                        // still open. The USB path closes the device with dc_exit, posts 1 and
                        // waits 5 s. An interrupt during either sleep lands in the
                        // InterruptedException catch and ends the thread without posting a code.
                        mHandler.sendEmptyMessage(13);
                        if (mUpdateType == UPDATE_TYPE_COM) {
                            Thread.sleep(2000);
                        } else if (mUpdateType == UPDATE_TYPE_USB) {
                            BasicOper.dc_exit();
                            mHandler.sendEmptyMessage(1);
                            Thread.sleep(5000);
                        }
                        mHandler.sendEmptyMessage(2);
                        // Storage and file are checked only after the device was asked to enter
                        // update state, so failing here ends the thread with code 3 or 4 at that
                        // later point.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            mHandler.sendEmptyMessage(3);
                            return;
                        }
                        File mUpdateFile = new File(pathName);

                        if (!mUpdateFile.exists()) {
                            mHandler.sendEmptyMessage(4);
                            return;
                        }

                        Log.d(TAG, "UpdateFile name = " + mUpdateFile.getName() + " , mUpdateFile len = " + mUpdateFile.length());
                        FileInputStream fis = new FileInputStream(mUpdateFile);
                        Message message = Message.obtain();
                        message.what = 5;
                        // The long length is boxed to a Long here, and handleMessage casts obj
                        // back to Long for code 5.
                        message.obj = mUpdateFile.length();
                        mHandler.sendMessage(message);

                        // dc_DfuBegin receives the total file length and is tried up to three
                        // times. Splitting with limit -1 keeps trailing empty fields, so a reply
                        // such as "0000|1024" gives ["0000","1024"]. Only the third failure closes
                        // the file and posts 12.
                        ret = BasicOper.dc_DfuBegin(0, mUpdateFile.length());
                        Log.w(TAG, "dc_DfuBegin 1 ret = " + ret);
                        String[] ret_DfuBegin = ret.split("\\|", -1);
                        if (ret_DfuBegin[0].equals(SUCCESS_CODE)) {
                        } else {
                            ret = BasicOper.dc_DfuBegin(0, mUpdateFile.length());
                            Log.w(TAG, "dc_DfuBegin 2 ret = " + ret);
                            ret_DfuBegin = ret.split("\\|", -1);
                            if (ret_DfuBegin[0].equals(SUCCESS_CODE)) {
                            } else {
                                ret = BasicOper.dc_DfuBegin(0, mUpdateFile.length());
                                Log.w(TAG, "dc_DfuBegin 3 ret = " + ret);
                                ret_DfuBegin = ret.split("\\|", -1);
                                if (ret_DfuBegin[0].equals(SUCCESS_CODE)) {
                                } else {
                                    Log.w(TAG, "开启下载 dc_DfuBegin 失败");
                                    fis.close();
                                    mHandler.sendEmptyMessage(12);
                                    return;
                                }
                            }
                        }

                        // Field 1 of the accepted begin reply is the size of the first packet;
                        // "0000|1024" makes sl 1024.
                        int packageDataLen = Integer.parseInt(ret_DfuBegin[1]);
                        Log.w(TAG, "读卡器请求第一包数据长度= " + packageDataLen);
                        int sl = packageDataLen;// 本包请求的字节数

                        int i = 1;
                        // Each pass posts 6 with the packet number and sl, reads exactly sl bytes,
                        // sends them with dc_DfuPocess and takes the next length from field 1 of
                        // that reply. The reader chooses every size: begin gives 1024, then
                        // replies "0000|512" and "0000|0" send a 1024-byte packet and a 512-byte
                        // packet, and the loop ends with sl 0.
                        do { // 循环读取
                            Log.w(TAG, "读卡器请求第" + i + "包数据长度= " + packageDataLen);
                            Message mMessage = Message.obtain();
                            mMessage.what = 6;
                            mMessage.arg1 = i;
                            mMessage.arg2 = sl;
                            mHandler.sendMessage(mMessage);
                            byte[] buffer = new byte[sl];
                            // A short read, including -1 at end of file, stops the transfer
                            // with a code-7 message, as a rejected packet does.
                            if (fis.read(buffer) != sl) {

                                LogUtil.e(TAG, "缓存数据和要求不一致！ " + packageDataLen);
                                Message mMessage2 = Message.obtain();
                                mMessage2.what = 7;
                                mMessage2.arg1 = i;
                                mHandler.sendMessage(mMessage2);
                                break;
                            }

                            // The status must equal "0000" exactly, unlike the prefix test used
                            // for dc_DfuAccess. On failure code 7 carries the packet number i.
                            ret = BasicOper.dc_DfuPocess(0, buffer);
                            String[] ret_DfuPocess = ret.split("\\|", -1);
                            if (!ret_DfuPocess[0].equals(SUCCESS_CODE)) {
                                Log.e(TAG, "第" + i + "包传输发生错误！" + packageDataLen);
                                Message mMessage2 = Message.obtain();
                                mMessage2.what = 7;
                                mMessage2.arg1 = i;
                                mHandler.sendMessage(mMessage2);
                                break;
                            }
                            // 更新下一包请求的字节数
                            sl = Integer.parseInt(ret_DfuPocess[1]);
                            i++;
                        } while (sl > 0);

                        // Code 11 only when the device asked for no more bytes; after either break
                        // sl still holds the bytes it asked for.
                        fis.close();
                        if (sl <= 0) {
                            mHandler.sendEmptyMessage(11);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        } else if (type == 2) {
            // Type 2 skips the update-state request and the pause. It opens the port, checks
            // storage and file, and sends the file in fixed-size packets through the WordStock
            // calls, always passing filetype.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int openResult = -1;
                        if (mUpdateType == UPDATE_TYPE_COM) {
                            openResult = BasicOper.dc_open("COM", null, serialPath, baudRate);
                        } else if (mUpdateType == UPDATE_TYPE_USB) {
                        }
                        if (openResult < 0) {
                            mHandler.sendEmptyMessage(10);
                            Log.d(TAG, "dc_open  ret = " + openResult);
                            return;
                        }
                        // Only code 2 follows a successful open; codes 0 and 13 belong to type 1
                        // alone.
                        mHandler.sendEmptyMessage(2);
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            mHandler.sendEmptyMessage(3);
                            return;
                        }
                        File mUpdateFile = new File(pathName);

                        if (!mUpdateFile.exists()) {
                            mHandler.sendEmptyMessage(4);
                            return;
                        }

                        Log.d(TAG, "UpdateFile name = " + mUpdateFile.getName() + " , mUpdateFile len = " + mUpdateFile.length());
                        FileInputStream fis = new FileInputStream(mUpdateFile);
                        Message message = Message.obtain();
                        message.what = 5;
                        message.obj = mUpdateFile.length();
                        mHandler.sendMessage(message);

                        // dc_WordStockBegin receives filetype and the total length and is retried
                        // exactly like dc_DfuBegin, with code 12 after the third failure.
                        ret = BasicOper.dc_WordStockBegin(filetype, mUpdateFile.length());
                        Log.w(TAG, "dc_DfuBegin 1 ret = " + ret);
                        String[] ret_DfuBegin = ret.split("\\|", -1);
                        if (ret_DfuBegin[0].equals(SUCCESS_CODE)) {
                        } else {
                            ret = BasicOper.dc_WordStockBegin(filetype, mUpdateFile.length());
                            Log.w(TAG, "dc_DfuBegin 2 ret = " + ret);
                            ret_DfuBegin = ret.split("\\|", -1);
                            if (ret_DfuBegin[0].equals(SUCCESS_CODE)) {
                            } else {
                                ret = BasicOper.dc_WordStockBegin(filetype, mUpdateFile.length());
                                Log.w(TAG, "dc_DfuBegin 3 ret = " + ret);
                                ret_DfuBegin = ret.split("\\|", -1);
                                if (ret_DfuBegin[0].equals(SUCCESS_CODE)) {
                                } else {
                                    Log.w(TAG, "开启下载 dc_DfuBegin 失败");
                                    fis.close();
                                    mHandler.sendEmptyMessage(12);
                                    return;
                                }
                            }
                        }

                        // Unlike type 1, this first length stays the packet size for the whole
                        // file; later replies are checked only for status.
                        int packageDataLen = Integer.parseInt(ret_DfuBegin[1]);
                        Log.w(TAG, "读卡器请求第一包数据长度= " + packageDataLen);

                        int i = 1;
                        // 总包数，最后一包可不足一整包
                        long count = mUpdateFile.length() / packageDataLen;
                        // Rounds up: a 2500-byte file with 1024-byte packets gives 2 full packets
                        // plus 1, so count is 3.
                        count += (mUpdateFile.length() % packageDataLen == 0 ? 0 : 1);
                        while (true) { // 循环读取
                            Log.w(TAG, "读卡器请求第" + i + "包数据长度= " + packageDataLen);
                            Message mMessage = Message.obtain();
                            mMessage.what = 6;
                            mMessage.arg1 = i;
                            mMessage.arg2 = packageDataLen;
                            mHandler.sendMessage(mMessage);
                            // 本包之前尚未发送的剩余长度
                            long mLen = mUpdateFile.length() - (long) packageDataLen * (i - 1);
                            byte[] buffer;
                            // The long cast keeps packageDataLen * (i - 1) from overflowing int.
                            // In the 2500-byte example, packet 3 has mLen 2500 - 2048 = 452, so
                            // the last buffer holds 452 bytes and only that packet is short.
                            if (mLen >= packageDataLen) {
                                buffer = new byte[packageDataLen];
                            } else {
                                buffer = new byte[(int) mLen];
                            }
                            // A short read posts 7 and leaves the loop before count reaches 0, so
                            // no code 11 follows.
                            if (fis.read(buffer) != buffer.length) {
                                LogUtil.e(TAG, "缓存数据和要求不一致！ " + packageDataLen);
                                Message mMessage2 = Message.obtain();
                                mMessage2.what = 7;
                                mMessage2.arg1 = i;
                                mHandler.sendMessage(mMessage2);
                                break;
                            }
                            // count has been lowered once for each accepted packet, so it is 1
                            // exactly on the last packet. That packet is sent with index -1 and
                            // earlier ones with i; 3 packets go out as 1, 2, -1, and a one-packet
                            // file sends only -1.
                            if (count == 1) {
                                ret = BasicOper.dc_WordStockPocess(filetype, -1, mUpdateFile.length(), buffer);
                            } else {
                                ret = BasicOper.dc_WordStockPocess(filetype, i, mUpdateFile.length(), buffer);
                            }

                            String[] ret_DfuPocess = ret.split("\\|", -1);
                            if (!ret_DfuPocess[0].equals(SUCCESS_CODE)) {
                                Log.e(TAG, "第" + i + "包传输发生错误！" + packageDataLen);
                                Message mMessage2 = Message.obtain();
                                mMessage2.what = 7;
                                mMessage2.arg1 = i;
                                mHandler.sendMessage(mMessage2);
                                break;
                            }
                            // count falls only after the reader accepts a packet, so leaving
                            // through this break is the one way to reach code 11.
                            count--;
                            if (count == 0)
                                break;
                            i++;
                        }

                        // count reaches 0 only after the last packet was accepted.
                        fis.close();
                        if (count == 0) {
                            mHandler.sendEmptyMessage(11);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }


    /**
     * 返回信息
     */
    String ret;
    // 升级文件路径
    private String pathName;
    //串口模块路径
    private String serialPath;
    //串口模块波特率
    private int baudRate;

    //升级类型
    private int mUpdateType = 0;
    //升级类型 串口
    private static final int UPDATE_TYPE_COM = 0;
    //升级类型 USB
    private static final int UPDATE_TYPE_USB = 1;

    //成功代码
    private static final String SUCCESS_CODE = "0000";

    /**
     * 文件头类型
     */
    private int filetype = 2;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs FirmwareUpgrade. That thread needs a Looper, and every listener call runs on it
     * rather than on the worker threads.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 5, 6 and 7 carry data in obj, arg1 and arg2 and go to their own callbacks.
            // Every other listed code is passed unchanged to updataResult, and unlisted codes are
            // dropped.
            switch (msg.what) {
                case 0:
                    firmwareUpgradeResultInterface.updataResult(0);
                    break;
                case 1:
                    firmwareUpgradeResultInterface.updataResult(1);
                    break;
                case 2:
                    firmwareUpgradeResultInterface.updataResult(2);
                    break;
                case 3:
                    firmwareUpgradeResultInterface.updataResult(3);
                    break;
                case 4:
                    firmwareUpgradeResultInterface.updataResult(4);
                    break;
                case 5:

                    long fileSize = (Long) msg.obj;
                    firmwareUpgradeResultInterface.fileSize(fileSize);
                    break;
                // arg1 is the 1-based packet number and arg2 the byte count for it, posted before
                // the file is read for that packet.
                case 6:
                    int packageNum = msg.arg1;
                    int packageSize = msg.arg2;
                    firmwareUpgradeResultInterface.updataProcess(packageNum, packageSize);
                    break;
                // arg1 is the number of the packet whose read or send failed; no code 11 is posted
                // after it.
                case 7:
                    int errorNum = msg.arg1;
                    firmwareUpgradeResultInterface.errorPackageNum(errorNum);
                    break;
                case 8:
                    firmwareUpgradeResultInterface.updataResult(8);
                    break;
                case 9:
                    firmwareUpgradeResultInterface.updataResult(9);
                    break;
                case 10:
                    firmwareUpgradeResultInterface.updataResult(10);
                    break;
                case 11:
                    firmwareUpgradeResultInterface.updataResult(11);
                    break;
                case 12:
                    firmwareUpgradeResultInterface.updataResult(12);
                    break;
                case 13:
                    firmwareUpgradeResultInterface.updataResult(13);
                    break;
                case 14:
                    firmwareUpgradeResultInterface.updataResult(14);
                    break;
                default:
                    break;

            }
        }

    };
}

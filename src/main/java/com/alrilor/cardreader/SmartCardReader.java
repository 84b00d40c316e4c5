/*
 * Relays frames between a USB accessory link (UsbAoa) and a serial port opened at /dev/ttyUSB0 at
 * 115200 baud. Both ends use the same frame: 0x02, a 4-byte big-endian data length, the data, an
 * XOR checksum, then 0x03. ReadThread appends length-prefixed chunks from the accessory to a
 * shared buffer. ReadCacheThread cuts one frame at a time from that buffer, checks it, and posts
 * it to the handler. The handler writes the frame to the serial port and waits up to 5 s for a
 * reply frame, which it sends back over the accessory, or sends an error frame instead. The
 * threads start only when the accessory-open callback fires, and Open must already have created
 * the serial handle.
 */
package com.alrilor.cardreader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.alrilor.NDKMethod.ComAdapter;
import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.LocalByteBuffer;

import java.util.Arrays;

public class SmartCardReader {

	//当读守护程序开启
	private volatile boolean isRead;
	private ReadThread readThread;
	private volatile boolean isReadCache;

	private UsbAoa usbAoa;

	//串口函数指针
	private long comPtr;

	/**
	 * Filled by ReadThread and drained by ReadCacheThread, both through the synchronized helpers
	 * below.
	 */
	private LocalByteBuffer byteBufCache;

	/**
	 * Handler built with the no-argument constructor, so handleMessage and its blocking serial I/O
	 * run on the looper of the thread that constructed this object.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(!isRead && !isReadCache){
				byteBufCache.clear();
				return;
			}
			//发送指令
			byte[] read = (byte[])(msg.obj);
			Log.i("SmartCardReader","read = " + HexDump.dumpHexString(read));
			//数据为空的帧没有流水号，错误应答用 0
			byte snr = read.length > 7 ? read[7] : 0x00;
			//写数据
			if(comPtr == 0){
				Send(CreateErrorCommand(snr));
				return;
			}
			int ret =  ComAdapter.Write(comPtr,read,read.length,7);
			if(ret != 0){
				Send(CreateErrorCommand(snr));
				return;
			}
			//读数据
			long startTime = SystemClock.uptimeMillis();
			long midTime = 0;
			byte[] realData = null;
			do{
				midTime =  SystemClock.uptimeMillis() - startTime;
				realData = ProtocolAnalysisCom();
			}while(null == realData && midTime < 5000);
			//如果读取成功
			if(null != realData){
				ret = Send(realData);
				realData = null;
				if(ret != 0){
					Send(CreateErrorCommand(snr));
				}
				return;
			}else{
				Send(CreateErrorCommand(snr));
				return;
			}
		}
	};


	/**
	 * Builds a frame with length 3 and data 0x11 0x11 snr. The checksum is 0x02^0x03^0x11^0x11^snr
	 * = 0x01^snr; for example, snr 0x05 gives 0x04.
	 */
	private byte[] CreateErrorCommand(byte snr){
		byte[] com = new byte[10];
		com[0] = 0x02;
		com[1] = 0x00;
		com[2] = 0x00;
		com[3] = 0x00;
		com[4] = 0x03;
		com[5] = 0x11;
		com[6] = 0x11;
		com[7] = snr;
		com[8] = xor8(com,0,8);
		com[9] = 0x03;
		return com;
	}
	/**
	 * OpenUsbAccessory starts both worker threads. An error or unplugging the accessory closes
	 * everything.
	 */
	private AuthOnClickListener authOnClickListener = new AuthOnClickListener() {
		@Override
		public void OpenUsbAccessory() {
			StartReceptionThread();
		}

		@Override
		public void Error() {
			Close();
		}

		@Override
		public void PullOutUsbAccessory() {
			Close();
		}
	};

	private synchronized void ClearCacheData(){
		byteBufCache.clear();
	}

	private synchronized void WriteCacheData(byte[] data){
		byteBufCache.writeBytes(data);
	}

	//接收线程
	private class ReadThread extends Thread{

		@Override
		public void run() {
			super.run();

			while(isRead){
				byte[] dataLen = new byte[2];
				int result = usbAoa.Read(dataLen,0,2);
				if(result < 0){
					SystemClock.sleep(500);
					continue;
				}
				if( (dataLen[0] & 0xff) == 0xff && (dataLen[1] & 0xff) == 0xff){
					SystemClock.sleep(500);
					continue;
				}
				if( (dataLen[0] & 0xff) == 0x00 && (dataLen[1] & 0xff) == 0x00){
					// When the port is open, Close clears isRead, so the continue falls through to
					// the loop test and ends the thread.
					Close();
					continue;
				}

				int len = ((dataLen[0] & 0xff) << 8) | (dataLen[1] & 0xff);

				Log.i("SmartCardReader","ReadThread ---> len = " + len);

				byte[] data = new byte[len];
				result = usbAoa.Read(data,0,len);

				if(result < 0){
					SystemClock.sleep(500);
					continue;
				}
				Log.i("SmartCardReader","ReadThread ---> data = " + HexDump.dumpHexString(data));
				WriteCacheData(data);
			}

			ClearCacheData();
		}
	}

	/**
	 * Takes every readable byte. A chunk that starts with 0x02 is reduced to one frame of 7 +
	 * length bytes; for example, header 02 00 00 00 03 gives 10 bytes, and from 15 available bytes
	 * 5 go back into the buffer. Any other chunk is returned whole and then dropped by
	 * ProtocolAnalysis.
	 */
	private synchronized byte[] ReadCacheData(){
		byte[] data;
		int readerIndex = byteBufCache.readableBytes();
		if(readerIndex <= 0){
			return null;
		}
		data = new byte[readerIndex];
		int result = byteBufCache.readBytes(data);
		if(result < 0){
			return null;
		}
		//0x02 开头时按长度字段只取一帧：不足一帧的放回等待后续数据，多出的放回留给下一帧
		if(data[0] == 0x02){
			// The 0xffL mask keeps the length unsigned, so a length with its top bit set cannot go
			// negative.
			long frameLen = data.length < 5 ? 0 : 7 + (((data[1] & 0xffL) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff));
			// Only frames of at most 1024 declared bytes are waited for. A longer declared frame
			// is returned as it is, and ProtocolAnalysis rejects it.
			if(data.length < 5 || (frameLen <= 1024 && data.length < frameLen)){
				// The buffer was just emptied inside this synchronized method, so the bytes put
				// back keep their order ahead of anything ReadThread writes later.
				byteBufCache.writeBytes(data);
				return null;
			}
			if(data.length > frameLen){
				byteBufCache.writeBytes(data, (int) frameLen, data.length - (int) frameLen);
				data = Arrays.copyOf(data, (int) frameLen);
			}
		}
		return data;
	}

	//协议解析线程
	private class ReadCacheThread extends Thread{

		@Override
		public void run() {
			super.run();
			while(isReadCache){
				byte[] data = ReadCacheData();
				if(null == data){
					continue;
				}
				byte[] realData = new byte[1024];
				//协议解析
				int sizePro = ProtocolAnalysis(data,realData);
				if(sizePro <= 0){
					continue;
				}
				Message message = handler.obtainMessage();
				message.obj = new byte[sizePro];
				System.arraycopy(realData,0,message.obj,0,sizePro);

				handler.sendMessage(message);
			}
			ClearCacheData();
		}
	}

	/**
	 * Reads one frame from the serial port field by field and returns null on any failed read, bad
	 * head, bad length, checksum mismatch or bad tail. The length is capped at 4096 - 7, so the
	 * whole frame fits in tempData.
	 */
	private byte[] ProtocolAnalysisCom(){
		byte[] realData = null;

		byte[] tempData = new byte[1024 * 4];
		int curLen = 0;
		//帧头
		byte[] first = new byte[1];
		int result = ComAdapter.Read(comPtr,first,1,7);
		if(result != 0){
			return realData;
		}

		byte[] firstTmp = new byte[1];
		firstTmp[0] = 0x02;
		boolean framehead = Arrays.equals(first, firstTmp);
		if(!framehead){
			return realData;
		}
		System.arraycopy(first,0,tempData,0,1);
		curLen+=1;

		//长度
		byte[] len = new byte[4];
		result = ComAdapter.Read(comPtr,len,4,7);
		if(result != 0){
			return realData;
		}
		int realLen =  ((len[0] & 0xff) << 24) | ((len[1] & 0xff) << 16) | ((len[2] & 0xff) << 8) | (len[3] & 0xff);
		if(realLen < 0 || realLen > tempData.length - 7){
			return realData;
		}
		System.arraycopy(len,0,tempData,curLen,4);
		curLen+=4;

		//数据
		byte[] data = new byte[realLen];
		result = ComAdapter.Read(comPtr,data,realLen,7);
		if(result != 0){
			return realData;
		}
		System.arraycopy(data,0,tempData,curLen,realLen);
		curLen+=realLen;

		//校验
		byte[] crc = new byte[1];
		result = ComAdapter.Read(comPtr,crc,1,7);
		if(result != 0){
			return realData;
		}
		// The checksum covers the head, the length bytes and the data read so far.
		if(crc[0] != xor8(tempData,0,curLen)){
			return realData;
		}
		System.arraycopy(crc,0,tempData,curLen,1);
		curLen+=1;

		//帧尾
		byte[] end = new byte[1];
		result = ComAdapter.Read(comPtr,end,1,7);
		if(result != 0){
			return realData;
		}

		byte[] endTemp = new byte[1];
		endTemp[0] = 0x03;
		boolean frameEnd = Arrays.equals(end,endTemp);
		if(!frameEnd){
			return realData;
		}
		System.arraycopy(end,0,tempData,curLen,1);
		curLen+=1;

		realData = new byte[curLen];
		System.arraycopy(tempData,0,realData,0,curLen);

		return realData;
	}

	//协议解析
	private int ProtocolAnalysis(byte[] in,byte[] out){
		int curLen = 0;
		//帧头
		byte[] first = new byte[1];
		System.arraycopy(in,0,first,0,1);
		curLen+=1;

		byte[] firstTmp = new byte[1];
		firstTmp[0] = 0x02;
		boolean framehead = Arrays.equals(first, firstTmp);
		if(!framehead){
			return -1;
		}
		// The smallest frame is 7 bytes: head, 4 length bytes, checksum and tail, with no data.
		if(in.length < 7){
			return -1;
		}
		System.arraycopy(first,0,out,0,1);
		//长度
		byte[] len = new byte[4];
		System.arraycopy(in,curLen,len,0,4);
		curLen+=4;

		int realLen =  ((len[0] & 0xff) << 24) | ((len[1] & 0xff) << 16) | ((len[2] & 0xff) << 8) | (len[3] & 0xff);
		// The length must fit within both the bytes received and the 1024-byte out buffer, which
		// keeps every copy below in range.
		if(realLen < 0 || realLen > in.length - 7 || realLen > out.length - 7){
			return -1;
		}
		System.arraycopy(len,0,out,1,4);
		//数据
		byte[] data = new byte[realLen];
		System.arraycopy(in,curLen,data,0,realLen);
		curLen+=realLen;
		System.arraycopy(data,0,out,5,realLen);
		//校验
		byte[] crc = new byte[1];
		System.arraycopy(in,curLen,crc,0,1);
		curLen+=1;

		// The checksum is taken over out, which by now holds the head, the length and the data.
		if(crc[0] != xor8(out,0,curLen - 1)){
			return -2;
		}
		System.arraycopy(crc,0,out,curLen - 1,1);

		//帧尾
		byte[] end = new byte[1];
		System.arraycopy(in,curLen,end,0,1);
		curLen+=1;

		byte[] endTemp = new byte[1];
		endTemp[0] = 0x03;
		boolean frameEnd = Arrays.equals(end,endTemp);
		if(!frameEnd){
			return -3;
		}
		System.arraycopy(end,0,out,curLen - 1,1);

		return curLen;
	}
	private byte xor8(byte[] data,int start,int len){
		byte result = 0x00;
		for(int i = 0; i < len; i++){
			result = (byte)(result ^ data[start + i]);
		}

		return result;
	}

	/**
	 * Attaching the listener here means the worker threads start only once the accessory reports
	 * it is open.
	 */
	public SmartCardReader(){
		isRead = false;
		isReadCache = false;
		byteBufCache = new LocalByteBuffer(1024);
		usbAoa = new UsbAoa();
		usbAoa.setAuthOnClickListener(authOnClickListener);
	}

	/**
	 * The ReadCacheThread reference is not kept; that thread stops only when isReadCache is
	 * cleared.
	 */
	private void StartReceptionThread(){
		readThread = new ReadThread();
		readThread.start();

		ReadCacheThread readCacheThread = new ReadCacheThread();
		readCacheThread.start();
	}

	/**
	 * Returns -1 if the accessory fails to open, -2 if no native handle is created, -3 if the
	 * serial port fails to open, and 0 on success.
	 */
	public int Open(Context context){
		int result = usbAoa.Open(context);
		if(result < 0){
			return -1;
		}
		isRead = true;
		isReadCache = true;
		//创建句柄
		comPtr = ComAdapter.nativeCreate();
		if(comPtr <= 0){
			return -2;
		}

		result = ComAdapter.Open(comPtr,"/dev/ttyUSB0",115200);
		if(result != 0){
			return -3;
		}

		return 0;
	}

	private int Send(byte[] data){
		return usbAoa.Write(data);
	}

	/**
	 * Does nothing and returns -1 unless the accessory reports its port open (1). Otherwise it
	 * stops both threads, then clears, closes and destroys the serial handle in that order, and
	 * zeroes comPtr.
	 */
	public int Close(){
		Log.i("SmartCardReader","usbAoa.getIsOpenPort() = " + usbAoa.getIsOpenPort());
		if(usbAoa.getIsOpenPort() != 1){
			return -1;
		}

		isRead = false;
		isReadCache = false;
		usbAoa.Close();

		if(comPtr != 0){
			ComAdapter.Clear(comPtr);
			ComAdapter.Close(comPtr);
			ComAdapter.nativeDestroy(comPtr);
			comPtr = 0;
		}

		return 0;
	}
}

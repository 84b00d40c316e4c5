/*
 * Opens the first USB accessory the phone has been given permission for, wraps its file descriptor
 * in one input and one output stream, and reports lifecycle events to an AuthOnClickListener. Read
 * and Write need Open to have succeeded first: each returns -1 while the port flag is not 1. An
 * I/O failure while the port is open fires Error. Unplugging fires PullOutUsbAccessory but does
 * not close the port, so the listener must call Close.
 */
package com.alrilor.cardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手机作为 USB 附件 (AOA) 时的端口：打开主机连接的附件，按字节读写。
 */
public class UsbAoa {

	private static final String TAG = "UsbAoa";

	private AuthOnClickListener authOnClickListener;
	private Context context;
	private ParcelFileDescriptor fileDescriptor;
	private FileInputStream inputStream;
	private FileOutputStream outputStream;
	//1 端口已打开
	private volatile int isOpenPort = 0;

	/**
	 * Registered in Open and unregistered in Close, so it receives detach broadcasts only while
	 * the port is open.
	 */
	private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction()) && authOnClickListener != null) {
				authOnClickListener.PullOutUsbAccessory();
			}
		}
	};

	public void setAuthOnClickListener(AuthOnClickListener authOnClickListener) {
		this.authOnClickListener = authOnClickListener;
	}

	/**
	 * 打开成功后在主线程回调 OpenUsbAccessory
	 * @return 0 成功，-1 没有附件，-2 没有权限，-3 打开失败
	 */
	public int Open(Context context) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Without the USB service or an accessory list there is nothing to open, so both cases
		// report -1.
		UsbAccessory[] accessories = usbManager == null ? null : usbManager.getAccessoryList();
		if (accessories == null || accessories.length == 0) {
			return -1;
		}
		// Only the first accessory is tried. If the phone lists several, the others are never
		// checked.
		UsbAccessory accessory = accessories[0];
		if (!usbManager.hasPermission(accessory)) {
			return -2;
		}
		fileDescriptor = usbManager.openAccessory(accessory);
		if (fileDescriptor == null) {
			return -3;
		}
		FileDescriptor fd = fileDescriptor.getFileDescriptor();
		inputStream = new FileInputStream(fd);
		outputStream = new FileOutputStream(fd);
		this.context = context;
		// The receiver is registered only after the streams exist, so a detach callback always
		// refers to a fully opened port.
		context.registerReceiver(detachReceiver, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
		isOpenPort = 1;
		// Posted rather than called directly, so OpenUsbAccessory runs on the main thread after
		// Open has returned 0. The flag is checked again in the callback because Close may run
		// before the post does, and then no callback is made.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isOpenPort == 1 && authOnClickListener != null) {
					authOnClickListener.OpenUsbAccessory();
				}
			}
		});
		return 0;
	}

	/**
	 * 读满 len 字节
	 * @return 读到的字节数，失败小于 0
	 */
	public int Read(byte[] data, int offset, int len) {
		if (isOpenPort != 1) {
			return -1;
		}
		try {
			int read = 0;
			// A single read can return fewer bytes than asked for, so the loop continues until len
			// bytes sit at data[offset..offset+len). End of stream is turned into an IOException
			// so it takes the same -2 path as other read errors.
			while (read < len) {
				int n = inputStream.read(data, offset + read, len - read);
				if (n < 0) {
					throw new IOException("accessory closed");
				}
				read += n;
			}
			return read;
		} catch (IOException e) {
			Log.e(TAG, "Read: " + e.getMessage());
			onError();
			return -2;
		}
	}

	/**
	 * @return 0 成功
	 */
	public int Write(byte[] data) {
		if (isOpenPort != 1) {
			return -1;
		}
		try {
			outputStream.write(data);
			outputStream.flush();
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "Write: " + e.getMessage());
			onError();
			return -2;
		}
	}

	public int getIsOpenPort() {
		return isOpenPort;
	}

	public void Close() {
		if (isOpenPort != 1) {
			return;
		}
		// The flag is cleared first so that a Read or Write still blocked on this descriptor,
		// which fails once it is closed, does not report Error through onError.
		isOpenPort = 0;
		context.unregisterReceiver(detachReceiver);
		try {
			fileDescriptor.close();
		} catch (IOException e) {
			Log.e(TAG, "Close: " + e.getMessage());
		}
		fileDescriptor = null;
	}

	/**
	 * Errors are reported only while the port is open and a listener is set; this keeps failures
	 * after Close silent.
	 */
	private void onError() {
		if (isOpenPort == 1 && authOnClickListener != null) {
			authOnClickListener.Error();
		}
	}
}

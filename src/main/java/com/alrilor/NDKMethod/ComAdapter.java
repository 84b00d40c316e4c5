package com.alrilor.NDKMethod;

/**
 * 串口 c 接口的 java 映射。nativeCreate 返回的句柄传给其余接口，
 * Open/Write/Read 返回 0 表示成功（Read 在读满 len 字节时返回 0）。
 */
public class ComAdapter {
	static
	{
		System.loadLibrary("ComAdapter");
	}

	public static native long nativeCreate();

	public static native int Open(long ptr, String path, int baud);

	public static native int Write(long ptr, byte[] data, int len, int timeout);

	public static native int Read(long ptr, byte[] data, int len, int timeout);

	public static native int Clear(long ptr);

	public static native int Close(long ptr);

	public static native void nativeDestroy(long ptr);
}

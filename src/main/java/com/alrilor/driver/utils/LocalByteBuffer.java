/*
 * Keeps a growable byte array with a read position and a write position, so bytes appended by
 * writeBytes come out in the same order through readBytes. Unread data always sits between
 * readerIndex and writerIndex. When an append does not fit after writerIndex, ensureWritable first
 * slides the unread bytes to the start of the array and, only if that still leaves too little
 * room, copies them into a larger array.
 */
package com.alrilor.driver.utils;

import java.util.Arrays;

/**
 * 类功能描述：实现一个类似于的Java的nio的ByteBuffer
 */
public class LocalByteBuffer {
    private byte[] buffers;//缓存区
    private int readerIndex;//读指标
    private int writerIndex;//写指标
    private final short CAPACITY_INCREMENT = 1024;//缓冲区容量增量

    public LocalByteBuffer(int initCapacity){
        buffers = new byte[initCapacity];
    }

    /**
     * 写入数据:从字节数组data的指定位置dataOffset开始dataSize个字节写入缓冲区中
     * @param data 需要写入的数据
     * @param dataOffset 需要写入数据的开始位置
     * @param dataSize 需要写入数据的大小
     */
    public void writeBytes(byte[] data, int dataOffset, int dataSize) {
        ensureWritable(dataSize);
        System.arraycopy(data, dataOffset, buffers, writerIndex, dataSize);
        writerIndex += dataSize;
    }

    public void writeBytes(byte[] data)
    {
        writeBytes(data, 0, data.length);
    }

    /**
     * Copies exactly buffer.length bytes and advances readerIndex by that much, so the caller must
     * pass an array no longer than readableBytes().
     */
    public int readBytes(byte[] buffer)
    {
        int length = buffer.length;
        System.arraycopy(buffers, readerIndex, buffer, 0, length);
        readerIndex += length;
        return length;
    }

    /**
     * 获取可读的大小
     * @return 可读的大小
     */
    public int readableBytes()
    {
        return writerIndex - readerIndex;
    }

    /**
     * 获取可写的大小
     * @return 可写的大小
     */
    public int writableBytes()
    {
        return buffers.length - writerIndex;
    }

    /**
     * 清空缓冲区, 重置读写指标, 把缓冲区的内容全部置0
     */
    public void clear()
    {
        writerIndex = 0;
        readerIndex = 0;
        Arrays.fill(buffers, (byte)0);
    }

    public int getReaderIndex() {
        return readerIndex;
    }

    public int getWriterIndex() {
        return writerIndex;
    }

    public int getCapacity() {
        return buffers.length;
    }

    /**
     * 确认缓冲区的能够写入
     *
     * @param dataSize 要写入的数据大小
     */
    private void ensureWritable(final int dataSize)
    {
        int leftCapacity = buffers.length - writerIndex;
        if (leftCapacity < dataSize)
        {
            // The old indices are saved because both fields are reset before the copy that still
            // needs them.
            final int oldReaderIndex = readerIndex;
            final int oldWriterIndex = writerIndex;
            writerIndex = this.readableBytes(); //未读数据移到缓冲区开头后的写指标
            readerIndex = 0;//读指标置零
            if (buffers.length - writerIndex >= dataSize) {
                System.arraycopy(buffers, oldReaderIndex, buffers, 0, oldWriterIndex - oldReaderIndex);
            } else {
                // Example: capacity 1024, readerIndex 1000, writerIndex 1024 and a 2000-byte write
                // leave 24 unread bytes and only 1000 free after compaction, so the new size is
                // max(2048, 2024) = 2048.
                byte[] newBuffers = new byte[Math.max(buffers.length + CAPACITY_INCREMENT, writerIndex + dataSize)];
                System.arraycopy(buffers, oldReaderIndex, newBuffers, 0, oldWriterIndex - oldReaderIndex);
                buffers = newBuffers;
            }
        }
    }

}

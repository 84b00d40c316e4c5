package com.alrilor.cardreader;

/**
 * USB 附件状态回调
 */
public interface AuthOnClickListener {

    /**
     * 附件已打开
     */
    void OpenUsbAccessory();

    /**
     * 附件读写出错
     */
    void Error();

    /**
     * 附件被拔出
     */
    void PullOutUsbAccessory();
}

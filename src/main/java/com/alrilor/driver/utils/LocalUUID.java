package com.alrilor.driver.utils;

import java.util.UUID;

/**
 * 蓝牙服务 UUID
 */
public class LocalUUID {

    /**
     * 串口服务 (Serial Port Profile)
     */
    public static final UUID UUID_SDP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}

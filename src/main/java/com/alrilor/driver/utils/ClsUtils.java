/*
 * Calls BluetoothDevice pairing methods by name through reflection and unboxes each Boolean they
 * return. The exceptions from lookup and invocation (NoSuchMethodException,
 * IllegalAccessException, InvocationTargetException) are passed on to the caller, as is the
 * NullPointerException from unboxing a null result.
 */
package com.alrilor.driver.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用 BluetoothDevice 的配对接口，调用方负责处理异常
 */
public class ClsUtils {

    /**
     * 设置配对密码
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
        // getDeclaredMethod finds only methods declared directly in btClass, public or not. The
        // pin is encoded with the platform default charset.
        Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
        return (Boolean) setPinMethod.invoke(btDevice, new Object[]{str.getBytes()});
    }

    /**
     * 发起配对
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds only public methods, including inherited ones, unlike the
        // getDeclaredMethod lookups in setPin and setPairingConfirmation.
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * 确认配对
     */
    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice btDevice, boolean isConfirm) throws Exception {
        Method setPairingConfirmationMethod = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
        return (Boolean) setPairingConfirmationMethod.invoke(btDevice, isConfirm);
    }

    /**
     * 取消配对输入框
     */
    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
        return (Boolean) cancelPairingUserInputMethod.invoke(btDevice);
    }
}

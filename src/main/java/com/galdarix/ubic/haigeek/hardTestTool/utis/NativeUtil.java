package com.galdarix.ubic.haigeek.hardTestTool.utis;

/**
 * The static block loads the native library before the first call to getDeviceAttrInfo.
 */
public class NativeUtil {

    public static native String getDeviceAttrInfo(String path, String typeId);

    static {
        //load native code . its name is libHaiGreekGeneral.so
        System.loadLibrary("HaiGreekGeneral");
    }
}

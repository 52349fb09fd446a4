// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceStatusConst {
    STATUS_UNCONNECT("未连接"),
    STATUS_CONNECTING("连接中"),
    STATUS_CONNECTED("已连接"),
    STATUS_READY("就绪"),
    STATUS_OFFLINE("离线");

    private final String value;

    uSDKDeviceStatusConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

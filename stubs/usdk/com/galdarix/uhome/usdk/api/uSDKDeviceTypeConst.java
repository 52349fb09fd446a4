// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** Appliance kind (those of the sample appliances); getValue() is its Chinese name. */
public enum uSDKDeviceTypeConst {
    SPLIT_AIRCONDITION("分体空调"),
    WATER_HEATER("热水器"),
    AIR_PURIFIER("空气净化器"),
    UNKNOWN("未知设备");

    private final String value;

    uSDKDeviceTypeConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** Appliance kind; getValue() is its Chinese name (the names the app's DeviceUtils knows). */
public enum uSDKDeviceTypeConst {
    FRIDGE("冰箱"),
    SPLIT_AIRCONDITION("分体空调"),
    PULSATOR_WASHING_MACHINE("波轮洗衣机"),
    DRUM_WASHING_MACHINE("滚筒洗衣机"),
    WATER_HEATER("热水器"),
    MICRO_WAVE_OVEN("微波炉"),
    RANGE_HOOD("油烟机"),
    DISH_WASHING_MACHINE("洗碗机"),
    OVEN("烤箱"),
    WATER_PURIFIER("净水机"),
    AIR_PURIFIER("空气净化器"),
    SMART_HOME("智能家居"),
    UNKNOWN("未知设备");

    private final String value;

    uSDKDeviceTypeConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

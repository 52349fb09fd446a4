// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** One alarm reported by a device; the timestamp (yyyy-MM-dd HH:mm:ss.SSS) is when the SDK received it. */
public class uSDKDeviceAlarm {
    private final String name;
    private final String value;
    private final String timestamp;

    uSDKDeviceAlarm(String name, String value, String timestamp) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getTimestamp() {
        return timestamp;
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** One attribute value as last reported by a device. */
public class uSDKDeviceAttribute {
    private final String name;
    private final String value;

    uSDKDeviceAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

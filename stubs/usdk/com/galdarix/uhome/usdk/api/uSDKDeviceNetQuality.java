// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** Wi-Fi signal quality of a device, derived from its RSSI. */
public enum uSDKDeviceNetQuality {
    STRONG,
    GOOD,
    MIDDLE,
    WEAK
}

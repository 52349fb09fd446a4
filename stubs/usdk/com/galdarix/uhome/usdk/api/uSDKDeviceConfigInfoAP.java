// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** A Wi-Fi network that a device waiting for SoftAP configuration can see. */
public class uSDKDeviceConfigInfoAP {
    private final String ssid;

    uSDKDeviceConfigInfoAP(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}

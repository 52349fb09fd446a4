// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

import java.util.List;

/**
 * What a device waiting for SoftAP configuration tells the phone on its hotspot: its MAC and the
 * networks it sees. The app fills in the chosen network before configDeviceBySoftAp.
 */
public class uSDKDeviceConfigInfo {
    private final String mac;
    private final List<uSDKDeviceConfigInfoAP> aplist;
    String apSid;
    String apPassword;

    uSDKDeviceConfigInfo(String mac, List<uSDKDeviceConfigInfoAP> aplist) {
        this.mac = mac;
        this.aplist = aplist;
    }

    public String getMac() {
        return mac;
    }

    public List<uSDKDeviceConfigInfoAP> getAplist() {
        return aplist;
    }

    public void setApSid(String ssid) {
        this.apSid = ssid;
    }

    public void setApPassword(String password) {
        this.apPassword = password;
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** A device of the cloud account, handed to uSDKDeviceManager.connectToGateway. */
public class uSDKDeviceInfo {
    final String deviceId;
    final String uplusId;
    /** Whether the device is to be controlled through the gateway; false entries are ignored. */
    final boolean remoteCtrl;

    public uSDKDeviceInfo(String deviceId, String uplusId, boolean remoteCtrl) {
        this.deviceId = deviceId;
        this.uplusId = uplusId;
        this.remoteCtrl = remoteCtrl;
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/**
 * A device of the cloud account, handed to uSDKDeviceManager.connectToGateway; the stand-in takes
 * its type and how to reach it from the simulated appliance with that id.
 */
public class uSDKDeviceInfo {
    final String deviceId;

    public uSDKDeviceInfo(String deviceId, String uplusId, boolean remoteCtrl) {
        this.deviceId = deviceId;
    }
}

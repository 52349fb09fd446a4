// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/** Changes of the device list and of the cloud gateway connection, on the main thread. */
public interface IuSDKDeviceManagerListener {
    void onDevicesRemove(List<uSDKDevice> devices);

    void onDevicesAdd(List<uSDKDevice> devices);

    void onDeviceUnBind(String deviceId);

    void onDeviceBind(String deviceId);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);
}

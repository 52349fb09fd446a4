// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** How the SDK reaches a device: on the phone's LAN, or through the cloud gateway. */
public enum uSDKDeviceNetTypeConst {
    NET_LOCAL,
    NET_REMOTE
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

public enum uSDKCloudConnectionState {
    CLOUD_CONNECTED,
    CLOUD_DISCONNECTED
}

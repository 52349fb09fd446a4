// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.ConfigurableDevice;

/** Configuration-scan results; the stand-in never scans. */
public interface IDeviceScanListener {
    void onPermissionDenied(String[] deniedPermissions, String[] neededPermissions);

    void onDeviceScanned(ConfigurableDevice device);

    void onDeviceRemoved(ConfigurableDevice device);
}

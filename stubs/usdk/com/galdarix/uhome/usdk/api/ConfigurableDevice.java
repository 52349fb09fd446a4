// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** A device found by a configuration scan; the stand-in never scans, so none is ever reported. */
public class ConfigurableDevice {
    ConfigurableDevice() {
    }
}

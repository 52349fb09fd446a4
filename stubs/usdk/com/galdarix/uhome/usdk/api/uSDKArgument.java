// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** One name/value pair of an operation (uSDKDevice.execOperation). */
public class uSDKArgument {
    final String name;
    final String value;

    public uSDKArgument(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

public enum uSDKState {
    STATE_STOPPED("uSDK stopped"),
    STATE_STARTED("uSDK started");

    private final String description;

    uSDKState(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** Log level for uSDKManager.initLog; the stand-in logs its calls to logcat (tag "uSDK") once a level is set. */
public enum uSDKLogLevelConst {
    USDK_LOG_DEBUG
}

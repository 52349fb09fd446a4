// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDeviceNetQuality;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/** Result of uSDKDevice.getDeviceNetQuality; quality is null unless the result is RET_USDK_OK. */
public interface IuSDKGetDeviceNetQualityCallback {
    void onDeviceNetQualityGet(uSDKErrorConst result, uSDKDeviceNetQuality quality, int rssi);
}

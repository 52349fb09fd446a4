// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/** Result of uSDKDevice.getDeviceBindInfo; bindInfo is null unless the result is RET_USDK_OK. */
public interface IuSDKGetDeviceBindInfoCallback {
    void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo);
}

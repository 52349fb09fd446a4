/*
 * Callback that receives a uSDKErrorConst result, as forwarded by CompatCallback.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public interface ICompatCallback {
    void onCallback(uSDKErrorConst error);
}

/*
 * Adapts the SDK's IuSDKCallback to ICompatCallback by passing each error result on to the wrapped
 * callback; when that callback is null, results are dropped.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public class CompatCallback implements IuSDKCallback {

    private ICompatCallback mCallback;

    public CompatCallback(ICompatCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCallback(uSDKErrorConst error) {
        if (mCallback != null)
            mCallback.onCallback(error);
    }
}

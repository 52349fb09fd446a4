// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/** Completion of an SDK call; always called on the main thread, never with null. */
public interface IuSDKCallback {
    void onCallback(uSDKErrorConst result);
}

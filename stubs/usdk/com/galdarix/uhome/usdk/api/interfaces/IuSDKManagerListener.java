// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

/** SDK-wide messages; the stand-in has no session or business messages to report. */
public interface IuSDKManagerListener {
    void onSessionException(String message);

    void onBusinessMessage(String message);
}

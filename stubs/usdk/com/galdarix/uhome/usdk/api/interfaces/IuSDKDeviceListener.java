// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/** Reports of one device, on the main thread; the device's getters already hold the new state. */
public interface IuSDKDeviceListener {
    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo);

    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);

    void onDeviceBaseInfoChange(uSDKDevice device);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> changed);

    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);
}

/*
 * Keeps process-wide registries of the live alarm, attribute and device-list adapters, so code
 * that receives device events can refresh every open list with one static call. Alarm and
 * attribute adapters are created here and filed under their device, so each device has at most one
 * entry per map and a newer adapter replaces the older one. Device-list adapters are built
 * elsewhere and only added here. The notify methods walk the registries and make each adapter
 * reload its data, and an adapter stays subscribed until its remove method is called.
 */
package com.galdarix.ubic.haigeek.hardTestTool.adapter;

import android.content.Context;

import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterMap {
	public static HashMap<uSDKDevice, AlarmListAdapter> alarmAdapters = new HashMap<uSDKDevice, AlarmListAdapter>(); 
	
	public static HashMap<uSDKDevice, AttrListAdapter> attrAdapters = new HashMap<uSDKDevice, AttrListAdapter>(); 
	
	public static ArrayList<DeviceListAdapter> deviceListAdapters = new ArrayList<DeviceListAdapter>();

	private static uSDKDeviceManager deviceManager = null;

	static {
		// Fetched once at class load; notifyDeviceListChange reads the current device list from
		// it.
		deviceManager = uSDKDeviceManager.getSingleInstance();
	}

	public static AlarmListAdapter getAlarmListAdapter(Context context,
			uSDKDevice dev) {
		AlarmListAdapter adapter = new AlarmListAdapter(context, dev);
		alarmAdapters.put(dev, adapter);
		return adapter;
	}

	public static AttrListAdapter getAttrListAdapter(Context context,
			uSDKDevice dev, CmdSet cmdSet) {
		AttrListAdapter adapter = new AttrListAdapter(context, dev, cmdSet);
		attrAdapters.put(dev, adapter);
		return adapter;
	}
	
	public static void removeAlarmAdapter(uSDKDevice dev) {
		alarmAdapters.remove(dev);
	}
	
	public static void removeAttrAdapter(uSDKDevice dev) {
		attrAdapters.remove(dev);
	}
	
	public static AttrListAdapter getAttrListAdapter(Context context,
			uSDKDevice dev) {
		AttrListAdapter adapter = new AttrListAdapter(context, dev);
		attrAdapters.put(dev, adapter);
		return adapter;
	}

	public static DeviceListAdapter addDeviceListAdapter(DeviceListAdapter adapter) {
		deviceListAdapters.add(adapter);
		return adapter;
	}

	public static void removeDeviceListAdapter(DeviceListAdapter adapter) {
		deviceListAdapters.remove(adapter);
	}

	public static void notifyAttrChange() {
		for(AttrListAdapter adapter : attrAdapters.values())
			adapter.changeData();
	}

	public static void notifyAlarmChange() {
		for(AlarmListAdapter adapter : alarmAdapters.values())
			adapter.changeData();
	}

	public static void notifyDeviceListChange() {
		for(DeviceListAdapter adapter : deviceListAdapters)
			adapter.changeData(deviceManager.getDeviceList());
	}
}

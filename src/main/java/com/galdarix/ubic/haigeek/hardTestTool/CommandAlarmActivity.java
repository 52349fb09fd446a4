/*
 * Shows a device's alarms in a list and updates the list as refreshed device objects arrive.
 * onCreate registers the activity with APPConstants, takes the uSDKDevice from the launching
 * Intent, and gets that device's alarm adapter from AdapterMap. refresh, the IRefreshListener
 * callback, feeds new data into the same adapter. onDestroy drops the adapter from AdapterMap and
 * unregisters the activity.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.galdarix.ubic.haigeek.hardTestTool.adapter.AdapterMap;
import com.galdarix.ubic.haigeek.hardTestTool.adapter.AlarmListAdapter;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;

public class CommandAlarmActivity extends Activity implements IRefreshListener {

	AlarmListAdapter adapter;

	ListView listView;
	protected uSDKDevice mDevice;

	boolean isResume =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_alarm);
		
		APPConstants.addActivity(this);

		mDevice = Utils.getDevice(getIntent());
		listView = (ListView) findViewById(R.id.lv_base);

	    adapter = AdapterMap.getAlarmListAdapter(this, mDevice);
		listView.setAdapter(adapter);
		adapter.changeData();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		AdapterMap.removeAlarmAdapter(mDevice);
		APPConstants.removeActivity(this);
		super.onDestroy();

	}

	@Override
	public void refresh(uSDKDevice device) {
		// Only a device with this screen's id is stored and has its alarms added.
		if(device != null && device.getDeviceId().equals(mDevice.getDeviceId())){
			mDevice = device;
			adapter.addData(device);
			// invalidateViews redraws the visible rows from the adapter's updated data.
			listView.invalidateViews();
		}
	}
}

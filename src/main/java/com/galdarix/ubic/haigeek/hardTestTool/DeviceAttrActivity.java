/*
 * Lists a device's attributes through an AttrListAdapter that AdapterMap provides for the device
 * and CmdSet, both read from the launching intent. A search box looks up an exact attribute key,
 * shows the matching adapter item and scrolls the list to it. refresh loads new attribute data
 * into the adapter when the update is for the same device. onDestroy removes the device's adapter
 * from AdapterMap.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.adapter.AdapterMap;
import com.galdarix.ubic.haigeek.hardTestTool.adapter.AttrListAdapter;
import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.HashMap;

public class DeviceAttrActivity extends BaseActivity implements IRefreshListener {
	protected uSDKDevice mDevice;
	AttrListAdapter      adapter;
	ListView             listView;
	// 搜索框
	private EditText     searchEdt;
	private TextView     searchResult;
	private CmdSet       mCmdSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_attr);
		mDevice = Utils.getDevice(getIntent());
		mCmdSet = (CmdSet) getIntent().getSerializableExtra("data_intent_cmdset");
		APPConstants.addActivity(this);
		listView = (ListView) findViewById(R.id.lv_base);
		// AdapterMap holds this adapter per device until onDestroy removes it.
		adapter = AdapterMap.getAttrListAdapter(this, mDevice, mCmdSet);
		listView.setAdapter(adapter);
		// Loads the first data before the user can search.
		adapter.changeData();

		searchResult = (TextView) findViewById(R.id.searchResult);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchAction();
			}
		});
	}

	private void searchAction() {
		String key = searchEdt.getText().toString();
		// An empty key shows a toast and leaves the result text unchanged.
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(getApplicationContext(), R.string.search_key_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			// The lookup is by exact key in the device's attribute map, with no partial matching.
			HashMap<String, uSDKDeviceAttribute> map = mDevice.getAttributeMap();
			uSDKDeviceAttribute attribute = map.get(key);
			if (attribute == null) {
				// 展示信息
				searchResult.setText(R.string.search_value_not_found);
			} else {
				// The key must also be in the adapter; -1 means it has no row, which is shown as
				// not found.
				int pos = adapter.getPosition(key);
				if (pos == -1) {
					// 展示信息
					searchResult.setText(R.string.search_value_not_found);
				} else {
					String result = (String) adapter.getItem(pos);
					String str = getString(R.string.search_result);
					searchResult.setText(str + "[" + result + "]");
					if (pos >= 0) {
						// Scrolls so that the matching row sits at the top of the list.
						listView.smoothScrollToPositionFromTop(pos, 0);
					} else {
						Toast.makeText(getApplicationContext(), R.string.smooth_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, together with the activity registration made in
		// onCreate.
		AdapterMap.removeAttrAdapter(mDevice);
		APPConstants.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void refresh(uSDKDevice device) {
		// Matches devices by deviceId, as the command pages do.
		if (device != null && device.getDeviceId().equals(mDevice.getDeviceId())) {
			adapter.setData(device);
		}
		// Runs on every call, even for a null or different device, and redraws the visible rows.
		listView.invalidateViews();
	}
}

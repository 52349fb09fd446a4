/*
 * Lists every attribute of a device as "name : value" rows and lets the user search for one
 * attribute by its exact name. initView copies the device's attribute map into a list for the
 * adapter and wires the search button to searchAction. A search checks the device's current
 * attribute map, then finds the row by name in the adapter, shows the name and value found, and
 * scrolls the list to that row. While the activity is alive it is registered with APPConstants,
 * and refresh rebuilds the whole list from the updated device when its id matches this one.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全部属性
 */
public class NotEPPDeviceAttrActivity extends Activity implements IRefreshListener {

	private uSDKDevice mDevice;
	AttributeListAdapter adapter;
	ListView listView;

	/**
	 * Holds the attribute name typed for a search.
	 */
	private EditText searchEdt;
	/**
	 * Shows either the found name and value or a not-found message.
	 */
	private TextView searchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		APPConstants.addActivity(this);
		setContentView(R.layout.activity_not_epp_device_attr);
		initView();
	}

	private void initView() {
		mDevice = Utils.getDevice(getIntent());
		listView = (ListView) findViewById(R.id.listView);

		// The map's values are copied into a new list in the map's iteration order; nothing sorts
		// them.
		ArrayList<uSDKDeviceAttribute> list = new ArrayList<uSDKDeviceAttribute>();
		HashMap<String, uSDKDeviceAttribute> map = mDevice.getAttributeMap();
		for (String key : map.keySet()) {
			list.add(map.get(key));
		}
		adapter = new AttributeListAdapter(this, list);
		listView.setAdapter(adapter);

		searchResult = (TextView) findViewById(R.id.searchResult);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchAction();
			}
		});
	}

	/**
	 * Stops at the first failing step: empty key gives a toast, while a key missing from the
	 * device map, missing from the adapter rows or yielding a null row gives the not-found text.
	 */
	private void searchAction() {
		String key = searchEdt.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(getApplicationContext(), R.string.search_key_is_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, uSDKDeviceAttribute> map = mDevice.getAttributeMap();
		// HashMap.get matches the key exactly, so the typed name must match case and spelling.
		uSDKDeviceAttribute value = map.get(key);
		if (value == null) {
			searchResult.setText(R.string.search_value_not_found);
			return;
		}
		// The row is found by the attribute's name among the adapter rows, which stay as they were
		// at the last load or refresh.
		int position = adapter.getPosition(key);
		if (position == -1) {
			searchResult.setText(R.string.search_value_not_found);
			return;
		}
		uSDKDeviceAttribute data = (uSDKDeviceAttribute) adapter.getItem(position);
		if (data == null) {
			searchResult.setText(R.string.search_value_not_found);
			return;
		}
		String msg = getString(R.string.search_result);
		// Result shown as the search label followed by "[name：value]", using a full-width colon.
		searchResult.setText(msg + "[" + data.getName() + "：" + data.getValue() + "]");
		if (position >= 0) {
			// The second argument is a pixel offset from the top of the list, here the row count:
			// with 20 rows, row 7 scrolls to 20 pixels below the top.
			listView.smoothScrollToPositionFromTop(position, adapter.getCount());
		} else {
			Toast.makeText(getApplicationContext(), R.string.smooth_failed, Toast.LENGTH_SHORT).show();
		}
	}

	class AttributeListAdapter extends BaseAdapter {
		private List<uSDKDeviceAttribute> attrList;
		private Context context;

		/**
		 * Keeps a reference to the given list; no copy is made.
		 */
		public AttributeListAdapter(Context context, ArrayList<uSDKDeviceAttribute> list) {
			this.attrList = list;
			this.context = context;
		}

		/**
		 * A null list is ignored; otherwise the new list replaces the old one and the view is
		 * notified.
		 */
		public void setData(ArrayList<uSDKDeviceAttribute> list) {
			if (list != null) {
				this.attrList = list;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return attrList.size();
		}

		@Override
		public Object getItem(int position) {
			return attrList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Linear scan returning the index of the first row whose name equals the given name, or -1
		 * when none does, including on an empty list.
		 */
		public int getPosition(String name) {
			int position = -1;
			for (int i = 0; i < attrList.size(); i++) {
				uSDKDeviceAttribute data = attrList.get(i);
				if (data.getName().equals(name)) {
					position = i;
					break;
				}
			}

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is stored as the row's tag, so a recycled row reuses its text view.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(context, R.layout.item_textview_center, null);

				holder.tvName = (TextView) convertView.findViewById(R.id.groupCommandNum_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			uSDKDeviceAttribute attr = attrList.get(position);
			// Row text is the name and value separated by "  :  ".
			String attrMsg = attr.getName() + "  :  " + attr.getValue();
			holder.tvName.setText(attrMsg);

			// Even positions are light grey and odd ones transparent.
			convertView.setBackgroundColor(position % 2 == 0 ? Color.LTGRAY : Color.TRANSPARENT);
			return convertView;
		}

		public final class ViewHolder {
			public TextView tvName;
		}
	}

	@Override
	public void refresh(uSDKDevice device) {
		// Null devices and updates for other devices are ignored; a match replaces the whole list
		// rather than merging.
		if (device != null) {
			if (device.getDeviceId().equals(mDevice.getDeviceId())) {
				ArrayList<uSDKDeviceAttribute> list = new ArrayList<uSDKDeviceAttribute>();
				HashMap<String, uSDKDeviceAttribute> map = device.getAttributeMap();
				for (String key : map.keySet()) {
					list.add(map.get(key));
				}

				adapter.setData(list);
				listView.invalidateViews();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		APPConstants.removeActivity(this);
	}
}

/*
 * Base list adapter for devices with a check box per row, leaving how a row is filled to
 * subclasses through initView. It keeps a map from each listed device to its checked state. The
 * constructor and changeData rebuild that map so it holds exactly the current devices, and
 * selectAll, selectOther and the two filter methods read or change it. The filter methods return
 * the checked devices, or their IDs, in list order.
 */
package com.galdarix.ubic.haigeek.hardTestTool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class DeviceListAdapter extends BaseAdapter {
	/**
	 * Every device in devList has an entry here after updateCheckedMap runs.
	 */
	private HashMap<uSDKDevice, Boolean> checkedMap = new HashMap<uSDKDevice, Boolean>();

	private List<? extends uSDKDevice> devList;

	private Context context;

	public DeviceListAdapter(Context context, ArrayList<? extends uSDKDevice> devList) {
		this.devList = devList;
		this.context = context;
		updateCheckedMap();
	}

	public void changeData(ArrayList<? extends uSDKDevice> result) {
		// A null result leaves the current list and check states unchanged.
		if (null != result) {
			devList = result;
			updateCheckedMap();
			notifyDataSetChanged();
		}
	}

	private void updateCheckedMap() {
		HashMap<uSDKDevice, Boolean> tempMap = new HashMap<uSDKDevice, Boolean>();
		for (int i = 0; i < devList.size(); i++) {
			uSDKDevice dev = devList.get(i);
			// Reading by removal lets the states of devices that left the list be dropped. For
			// example, checked {A: true, B: false} and a new list [A, C] give {A: true, C: false}.
			Boolean checkedState = checkedMap.remove(dev);
			if (checkedState == null) {
				tempMap.put(dev, false);
			} else {
				tempMap.put(dev, checkedState);
			}
		}
		checkedMap.clear();
		checkedMap.putAll(tempMap);
	}

	public void selectAll() {
		Iterator<uSDKDevice> iterator = checkedMap.keySet().iterator();
		while (iterator.hasNext()) {
			checkedMap.put(iterator.next(), true);
		}
		notifyDataSetChanged();
	}

	public void selectOther() {
		Iterator<uSDKDevice> iterator = checkedMap.keySet().iterator();
		while (iterator.hasNext()) {
			uSDKDevice dev = iterator.next();
			// Inverts every state, so {A: true, B: false} becomes {A: false, B: true}.
			checkedMap.put(dev, !checkedMap.get(dev));
		}
		notifyDataSetChanged();
	}

	public ArrayList<? extends uSDKDevice> filterCheckedDevices() {
		ArrayList<uSDKDevice> tempDevs = new ArrayList<uSDKDevice>();
		Iterator<? extends uSDKDevice> iterator = devList.iterator();
		while (iterator.hasNext()) {
			uSDKDevice next = iterator.next();
			if (checkedMap.get(next)) {
				tempDevs.add(next);
			}
		}
		return tempDevs;
	}
	
	public void destroy() {
		// Clears the list object last passed in rather than a copy, so its owner sees it emptied
		// too.
		devList.clear();
		checkedMap.clear();
		notifyDataSetChanged();
	}

	public ArrayList<String> filterCheckedDeviceMacs() {
		ArrayList<String> tempDevs = new ArrayList<String>();
		Iterator<? extends uSDKDevice> iterator = devList.iterator();
		while (iterator.hasNext()) {
			uSDKDevice next = iterator.next();
			if (checkedMap.get(next)) {
				tempDevs.add(next.getDeviceId());
			}
		}
		return tempDevs;
	}
	
	@Override
	public int getCount() {
		return devList.size();
	}

	@Override
	public Object getItem(int position) {
		return devList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_device_list, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvNetType = (TextView) convertView.findViewById(R.id.tv_net_type);
			holder.btnStatus = (Button) convertView.findViewById(R.id.btn_status);
			holder.cbDevice = (CheckBox) convertView.findViewById(R.id.cb_device);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		uSDKDevice device = devList.get(position);
		// The subclass gets the whole check map so it can set this device's check box.
		initView(holder, device, checkedMap);
		return convertView;
	}
	
	protected abstract void initView(ViewHolder holder, uSDKDevice device, HashMap<uSDKDevice, Boolean> checked);

	public static final class ViewHolder {
		public TextView tvName;
		public TextView tvType;
		public TextView tvNetType;
		public Button btnStatus;
		public CheckBox cbDevice;
	}
}

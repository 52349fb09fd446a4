/*
 * Shows a device's alarms in a list view, one row per alarm giving its value and timestamp, with
 * alternating gray and clear backgrounds. The alarm list starts empty. changeData and setData
 * replace it with the device's current alarm list, while addData puts the device's alarms in front
 * of what is already shown. Each of these ends in notifyDataSetChanged, which records the row
 * count before the view refreshes.
 */
package com.galdarix.ubic.haigeek.hardTestTool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.TimeComparator;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;

import java.util.ArrayList;
import java.util.Collections;

public class AlarmListAdapter extends BaseAdapter {
	private uSDKDevice mDevice;

	private Context context;

	private ArrayList<uSDKDeviceAlarm> alarms;

	public AlarmListAdapter(Context context, uSDKDevice device) {
		alarms = new ArrayList<uSDKDeviceAlarm>();
		this.context = context;
		mDevice = device;
		Collections.sort(alarms, new TimeComparator());
	}

	int mChildCount;
	/**
	 * Called through AdapterMap.notifyAlarmChange; it does nothing when the adapter was built
	 * without a device.
	 */
	public void changeData() {
		if (null != mDevice) {
			alarms=mDevice.getAlarmList();
			notifyDataSetChanged();
		}
	}
	public void setData(uSDKDevice device) {
		if (null != mDevice) {
			alarms=device.getAlarmList();
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
	public void addData(uSDKDevice dev) {
		
		 if(null!=dev)
		 {
			ArrayList<uSDKDeviceAlarm> alarmList=dev.getAlarmList();
			for(uSDKDeviceAlarm alarm:alarmList)
			{
				// Each alarm is inserted at index 0, so a batch lands reversed above the old rows:
				// adding alarms [a, b] to [x] gives [b, a, x].
				alarms.add(0,alarm);
			}
			
		}
		 notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		APPConstants.log("this.alarms.size()----------"+alarms.size());
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so inflation and view lookup
		// happen only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_groupcommand,
					null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.groupCommandNum_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		uSDKDeviceAlarm alarm = (uSDKDeviceAlarm) getItem(position);
		
		String alarmValueText=context.getString(R.string.alarm_value);
		String alarmTimeText=context.getString(R.string.alarm_time);
		APPConstants.log("alarmTime----------"+System.currentTimeMillis());
		APPConstants.log("alarmTime----------"+alarmTimeText);
		String alarmMsg = alarmValueText  + alarm.getValue() + "\n"+alarmTimeText+alarm.getTimestamp();
		holder.tvName.setText(alarmMsg);
		// Even positions are light gray and odd ones transparent, so rows alternate.
		convertView.setBackgroundColor(position % 2 == 0 ? Color.LTGRAY
				: Color.TRANSPARENT);
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvName;
	}
}

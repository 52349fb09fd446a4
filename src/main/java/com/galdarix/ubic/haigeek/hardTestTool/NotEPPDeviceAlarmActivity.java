/*
 * Shows a device's alarms as a list, one row per alarm with its value, a description and its
 * timestamp. The alarm list is sorted with TimeComparator when the adapter is built and after
 * every change. Each description is found by alarm name in the shared static
 * StandardDeviceControllerActivity.uiDataModel. The activity registers itself with APPConstants
 * from creation until destruction, and refresh merges in the alarms of an updated device whose id
 * matches this one.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.AlarmModel;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.TimeComparator;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 告警信息
 */
public class NotEPPDeviceAlarmActivity extends Activity implements IRefreshListener {

	/**
	 * Looked up from the launching intent; refresh compares incoming device ids against this one.
	 */
	private uSDKDevice mDevice;
	AlarmListAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);

		initView();
		APPConstants.addActivity(this);
	}

	private void initView() {
		mDevice = Utils.getDevice(getIntent());
		listView = (ListView) findViewById(R.id.listView);

		// The adapter keeps this list object itself and sorts it in place.
		ArrayList<uSDKDeviceAlarm> alarmList = mDevice.getAlarmList();
		adapter = new AlarmListAdapter(this, alarmList);
		listView.setAdapter(adapter);
	}

	/**
	 * Scans the static alarm model list for the first model whose name equals the alarm name and
	 * returns its description, or null when none matches. It reads uiDataModel directly, so that
	 * field must hold a model when rows are drawn.
	 */
	private String getAlarmDescription(String name) {
		ArrayList<AlarmModel> listAlarm = StandardDeviceControllerActivity.uiDataModel.alarmModelList;
		for (AlarmModel alarmModel : listAlarm) {
			if (alarmModel.name.equals(name)) {
				return alarmModel.description;
			}
		}
		return null;
	}

	/**
	 * The adapter holds one list and keeps it sorted: the constructor, setData and addData each
	 * sort and, apart from the constructor, notify the list view.
	 */
	class AlarmListAdapter extends BaseAdapter {
		private List<uSDKDeviceAlarm> alarmList = new ArrayList<uSDKDeviceAlarm>();
		private Context context;

		public AlarmListAdapter(Context context, ArrayList<uSDKDeviceAlarm> list) {
			// Sorts the caller's list in place before keeping a reference to it, so no copy is
			// made.
			Collections.sort(list, new TimeComparator());
			this.alarmList = list;
			this.context = context;
		}

		/**
		 * A null list is ignored; otherwise the new list replaces the old one and is sorted in
		 * place.
		 */
		public void setData(ArrayList<uSDKDeviceAlarm> list) {
			if (list != null) {
				this.alarmList = list;
				Collections.sort(list, new TimeComparator());
				notifyDataSetChanged();
			}
		}

		/**
		 * Every item is appended and none are removed, then the whole list is re-sorted so the new
		 * alarms fall in among the old ones by time. For example, 2 current rows plus 3 incoming
		 * alarms gives 5 rows.
		 */
		public void addData(ArrayList<uSDKDeviceAlarm> list) {
			if (list != null) {
				for (uSDKDeviceAlarm item : list) {
					alarmList.add(item);
				}
				Collections.sort(alarmList, new TimeComparator());
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row position doubles as its id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is stored as the row's tag, so a recycled row reuses its text view
			// without another lookup.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(context, R.layout.item_groupcommand, null);

				holder.tvName = (TextView) convertView.findViewById(R.id.groupCommandNum_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			uSDKDeviceAlarm alarm = alarmList.get(position);
			String alarmValue = getString(R.string.alarm_value);
			String alarmTime = getString(R.string.alarm_time);
			String description = getAlarmDescription(alarm.getName());
			// Row text: value and description on the first line, the alarm time on the second.
			String alarmMsg = alarmValue + alarm.getValue() + "   " + description + "\n" + alarmTime + alarm.getTimestamp();
			holder.tvName.setText(alarmMsg);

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
		// Null devices and updates for other devices are ignored.
		if (device != null) {
			if (device.getDeviceId().equals(mDevice.getDeviceId())) {
				adapter.addData(device.getAlarmList());
				// Forces the rows already on screen to redraw with the merged data.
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

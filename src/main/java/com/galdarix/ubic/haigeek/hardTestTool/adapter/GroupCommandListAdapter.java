/*
 * Shows a list of group command numbers, one text row each, with the number after a fixed label.
 */
package com.galdarix.ubic.haigeek.hardTestTool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;

import java.util.ArrayList;
import java.util.List;

public class GroupCommandListAdapter extends BaseAdapter {

	private Context context;

	private List<String> commandNumList;

	public GroupCommandListAdapter(Context context,
			ArrayList<String> commandNumList) {
		this.commandNumList = commandNumList;
		this.context = context;
	}

	public void setData(ArrayList<String> commandNumList) {
		// A null list is ignored, so the previous rows stay shown.
		if (null != commandNumList) {
			this.commandNumList = commandNumList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return commandNumList.size();
	}

	@Override
	public Object getItem(int position) {
		return commandNumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and tagged with their holder; recycled rows reuse the stored
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_groupcommand, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.groupCommandNum_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String num = commandNumList.get(position);
		// For example, number 3 is shown as the label followed by 3.
		holder.tvName.setText("组命令："+num);
		return convertView;
	}

	public static final class ViewHolder {
		public TextView tvName;
	}
}

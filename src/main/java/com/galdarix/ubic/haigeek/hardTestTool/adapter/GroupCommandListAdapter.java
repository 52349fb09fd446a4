package com.galdarix.ubic.haigeek.hardTestTool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows group command numbers, one per row.
 */
public class GroupCommandListAdapter extends BaseAdapter {

	private Context context;

	private List<String> commmandNumList;

	public GroupCommandListAdapter(Context context,
			ArrayList<String> commmandNumList) {
		this.commmandNumList = commmandNumList;
		this.context = context;
	}

	public void setData(ArrayList<String> commmandNumList) {
		// A null list is ignored and the current rows stay.
		if (null != commmandNumList) {
			this.commmandNumList = commmandNumList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return commmandNumList.size();
	}

	@Override
	public Object getItem(int position) {
		return commmandNumList.get(position);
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
			convertView = View.inflate(context, R.layout.item_groupcommand, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.groupCommandNum_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String num = commmandNumList.get(position);
		// Each row shows the number after a fixed label prefix.
		holder.tvName.setText("组命令："+num);
		return convertView;
	}

	public static final class ViewHolder {
		public TextView tvName;
	}
}

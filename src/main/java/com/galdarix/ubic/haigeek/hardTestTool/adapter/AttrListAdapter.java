/*
 * Lists a device's attributes as text rows of the form name(description):value. changeData
 * rebuilds the rows from the adapter's own device, and setData rebuilds them from a given one. The
 * optional command set is turned into a map from command key to command, and each attribute is
 * looked up there by name to find its description and, for some types, a printable value. Without
 * a command set the map stays empty, so each row shows NONE_DESC and the raw value. getPosition
 * finds a row by the text it starts with.
 */
package com.galdarix.ubic.haigeek.hardTestTool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.TransferType;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Converter;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ListUtil;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttrListAdapter extends BaseAdapter {
	/**
	 * Placeholder shown in the parentheses when an attribute has no description.
	 */
	private static final String NONE_DESC = "无描述";
	private uSDKDevice mDevice;
	
	private Context context;

	private ArrayList<String> cmds;
	
	private Map<String, SingleCmd> cmdMap;
	
	/**
	 * Keys commands by their key field so cmdMap can be matched against attribute names.
	 */
	private ListUtil.KeyConverter<SingleCmd, String> keyConverter = new ListUtil.KeyConverter<SingleCmd, String>() {
		@Override
		public String getKey(SingleCmd source) {
			return source.key;
		}
	};
	
	private CmdSet cmdSet;
	public AttrListAdapter(Context context, uSDKDevice device) {
		this.context = context;
		this.mDevice = device;
		cmds = new ArrayList<String>();
		cmdMap = new HashMap<String, SingleCmd>();
	}

	public AttrListAdapter(Context context, uSDKDevice device, CmdSet cmdSet) {
		this.context = context;
		this.mDevice = device;
		cmds = new ArrayList<String>();
		cmdMap = new HashMap<String, SingleCmd>();
		this.cmdSet = cmdSet;
	}

	public void changeData() {
		if (null != mDevice) {
			// The rows are cleared first, so the list is rebuilt in full on each call rather than
			// appended to.
			cmds.clear();
			if (null != cmdSet) {
				// Rebuilt on every refresh from the command set's current commands.
				cmdMap = ListUtil.toMap(cmdSet.singleCmds, keyConverter);
			}
			// Rows follow the iteration order of the device's attribute map values.
			List<uSDKDeviceAttribute> attributeList = new ArrayList<uSDKDeviceAttribute>(mDevice.getAttributeMap().values());
			cmds.addAll(ListUtil.transform(attributeList, cmdConverter));
			notifyDataSetChanged();
		}
	}
	
	public void setData(uSDKDevice device) {
		APPConstants.log("setData="+cmds);
		if (null != mDevice) {
			cmds.clear();
			if (null != cmdSet) {
				cmdMap = ListUtil.toMap(cmdSet.singleCmds, keyConverter);
			}
			List<uSDKDeviceAttribute> attributeList = new ArrayList<uSDKDeviceAttribute>(device.getAttributeMap().values());
			cmds.addAll(ListUtil.transform(attributeList, cmdConverter));
			notifyDataSetChanged();
		}
	}
	
	
	private String attrToString(String key, String desc, String value) {
		// Example: name t, an empty or null desc and value 25 give t(NONE_DESC):25, with the
		// placeholder text in place of NONE_DESC.
		return String.format("%s(%s):%s", key, TextUtils.isEmpty(desc) ? NONE_DESC : desc, value);
	}
	
	private final Converter<uSDKDeviceAttribute, String> cmdConverter = new Converter<uSDKDeviceAttribute, String>() {

		@Override
		public String transform(uSDKDeviceAttribute source) {
			SingleCmd singleCmd = cmdMap.get(source.getName());
			String attrToString = "";
			
			if (null == singleCmd) {
				attrToString = attrToString(source.getName(), null, source.getValue());
			} else {
				// Whether this is a standard device is passed to the value parser along with the
				// command.
				boolean isSTDDevice = Utils.isSTDDevice(mDevice);
				String value = source.getValue();
				// type 1 values are converted to their printable form
				if (singleCmd.type == 1) {
					value = Utils.parseInputCommandValue(isSTDDevice, singleCmd, source.getValue(), TransferType.TO_PRINT_VAL);
				}
				attrToString = attrToString(source.getName(), singleCmd.desc, value);
			}
			return attrToString;
		}
	};

	@Override
	public int getCount() {
		return cmds.size();
	}

	@Override
	public Object getItem(int position) {
		return cmds.get(position);
	}
	
	public int getPosition(String strKey){
		for(int i=0;i<cmds.size();i++){
			String value=cmds.get(i);
			// Rows begin with the attribute name, so this returns the first row starting with
			// strKey, or -1 if none does.
			if(value.startsWith(strKey)){
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_listview_base, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder = new ViewHolder();
			holder.tvName = tv_name;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.tvName.setText(cmds.get(position));
		view.setBackgroundColor(position % 2 == 0 ? Color.LTGRAY
				: Color.TRANSPARENT);
		return view;

	}

	public static final class ViewHolder {
		public TextView tvName;
	}
}

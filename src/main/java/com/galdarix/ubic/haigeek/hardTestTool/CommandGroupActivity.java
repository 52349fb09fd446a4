/*
 * Lets the user pick one group command of a device and send its sub-command values as one
 * operation. initView reads the device and a CmdSet from the launching intent and builds one radio
 * button per group name. Each selection goes through onCheckedChanged to initCommandView, which
 * rebuilds the sub-command item views and then fills them through refresh. The send button gathers
 * name/value pairs from the visible item views and passes them to execOperation under
 * mCmdSet.groupName. Both that path and the single-attribute writes that item views start through
 * the sender end in the shared callback, which shows a toast with the result.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.command.CompatArgument;
import com.galdarix.ubic.haigeek.hardTestTool.command.CompatCallback;
import com.galdarix.ubic.haigeek.hardTestTool.command.GroupCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.ICompatCallback;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.NullCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandArrayItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandBaseView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandButtonItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandInputItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandOtherView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandSwitchItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandTimeItemView;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ContextHelper;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Converter;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ListUtil;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 描述 ：组命令页,此界面应该有view 组成,需要完成逻辑：
 *    1.选择分支跳转数据
 *    2.等待用户选择命令
 *    3.检查指定的输入的命令是否合法
 *    4.发送该命令
 *    5.停留在当前选择界面
 */
public class CommandGroupActivity extends Activity implements CompoundButton.OnCheckedChangeListener, IRefreshListener {

	/**
	 * Replaced by a new list on every rebuild in initCommandView and read by sendGroupCommand and
	 * refresh; it stays null until the first rebuild, which refresh checks for.
	 */
	private List<CommandBaseView> commandItemViews;
	private LinearLayout   layCommand;
	private uSDKDevice     mDevice;
	private CmdSet         mCmdSet;
	/**
	 * Passed as the timeout to both sendCommand overloads; a null value selects the uSDK calls
	 * without a timeout argument.
	 */
	protected Integer      mTimeout = 15;
	/**
	 * Keys are radio button tags; value 1 marks the current selection and 0 marks earlier ones.
	 * Only indices that were ever selected are keys, so only those get unchecked. A
	 * ConcurrentHashMap is needed because initCommandView puts into it while iterating its keySet,
	 * which a HashMap iterator would reject with ConcurrentModificationException.
	 */
	Map<Integer, Integer>  selectedMap;
	/**
	 * Buttons are added in tag order, so radioBtnList.get(tag) is the button carrying that tag.
	 */
	ArrayList<RadioButton> radioBtnList;
	/**
	 * Group names in the iteration order of mCmdSet.groupCmds.values(); a name's index is its
	 * radio button's tag.
	 */
	ArrayList<String>      commandList;

	TextView groupCommandAttrListText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commandgroup);
		APPConstants.addActivity(this);
		// Must run after setContentView because initView looks views up by id.
		initView();
	}

	private void initView() {
		groupCommandAttrListText = (TextView) findViewById(R.id.groupCommandListAttr);
		mDevice = Utils.getDevice(getIntent());
		// initView reads mCmdSet.groupCmds directly, so the launching intent is expected to carry
		// this extra.
		mCmdSet = (CmdSet) getIntent().getSerializableExtra("data_intent_cmdset");
		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list means the CmdSet had no groups, so there is nothing to send.
				if (!commandList.isEmpty()) {
					sendGroupCommand();
				} else {
					Toast.makeText(getApplicationContext(), "没有组命令可以发送", Toast.LENGTH_LONG).show();
				}
			}
		});

		layCommand = (LinearLayout) findViewById(R.id.lay_command);

		// 记录各单选框的选中状态
		selectedMap = new ConcurrentHashMap<Integer, Integer>();
		// 根据组命令列表，生成单选框，实现排版
		int left;
		int right;
		radioBtnList = new ArrayList<RadioButton>();
		// 获取命令名称
		commandList = new ArrayList<String>();
		for (GroupCmd groupcmd : mCmdSet.groupCmds.values()) {
			commandList.add(groupcmd.groupName);
			APPConstants.log(groupcmd.groupName);
		}
		// With no group names, no buttons or item views are built and commandItemViews stays null.
		if (!commandList.isEmpty()) {
			// Preselects the first group so that initCommandView(0) looks up subCmds under a name
			// that exists.
			mCmdSet.groupName = commandList.get(0);
			LinearLayout groupCommandLayout = (LinearLayout) findViewById(R.id.groupCommandLayout);
			String command = commandList.get(0);
			// At density 2.0 this gives left = (int)(1*2+0.5) = 2 px and right = (int)(15*2+0.5) =
			// 30 px.
			left = dip2px(this, 1);
			right = dip2px(this, 15);
			// Only the first name's length picks the layout: with more than 6 characters every
			// button goes on its own line straight into groupCommandLayout, otherwise three
			// buttons share a row.
			if (command.length() > 6) { // 单纯的设置一列
				for (int i = 0; i < commandList.size(); i++) {
					RadioButton rb = new RadioButton(this);
					rb.setPadding(left, 0, right, 0);
					rb.setText(commandList.get(i));
					rb.setOnCheckedChangeListener(this);
					// The tag is the index into commandList, which onCheckedChanged reads back.
					rb.setTag(i);
					groupCommandLayout.addView(rb);
					radioBtnList.add(rb);
				}
				// Index 0 has to be in selectedMap before the call, because initCommandView does
				// nothing while the map is empty.
				selectedMap.put(0, 1);
				initCommandView(0);
			} else {
				// For example, 7 names give count 2 full rows of three and leftover 1 name for a
				// last row.
				int leftover = commandList.size() % 3;
				int count = commandList.size() / 3;
				if (commandList.size() >= 3) { // 数目大于等于3的情况，正常填充
					for (int i = 0; i < count; i++) {
						LinearLayout ll = new LinearLayout(this);
						ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						for (int j = 0; j < 3; j++) {
							RadioButton rb = new RadioButton(this);
							rb.setPadding(left, 0, right, 0);
							rb.setText(commandList.get(i * 3 + j));
							rb.setOnCheckedChangeListener(this);
							rb.setTag(i * 3 + j);
							ll.addView(rb);
							radioBtnList.add(rb);
						}
						groupCommandLayout.addView(ll);
					}
					if (leftover != 0) {
						// 剩下的单独一行
						LinearLayout ll = new LinearLayout(this);
						ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						// Each full row added three buttons, so this equals count*3; with 7 names
						// it is 6, and the last button gets tag 6.
						int leftoverStart = radioBtnList.size();
						for (int k = 0; k < leftover; k++) {
							RadioButton rb = new RadioButton(this);
							rb.setPadding(left, 0, right, 0);
							rb.setText(commandList.get(leftoverStart + k));
							rb.setOnCheckedChangeListener(this);
							rb.setTag(leftoverStart + k);
							ll.addView(rb);
							radioBtnList.add(rb);
						}
						groupCommandLayout.addView(ll);
					}
				} else { // 数目小于3的情况，单独占一行
					LinearLayout ll = new LinearLayout(this);
					ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					for (int j = 0; j < commandList.size(); j++) {
						RadioButton rb = new RadioButton(this);
						rb.setPadding(left, 0, right, 0);
						rb.setText(commandList.get(j));
						rb.setOnCheckedChangeListener(this);
						rb.setTag(j);
						ll.addView(rb);
						radioBtnList.add(rb);
					}
					groupCommandLayout.addView(ll);
				}
				selectedMap.put(0, 1);
				initCommandView(0);
			}

		}
	}

	/**
	 * 实现 dip 转换为像素
	 */
	public static int dip2px(Activity activity, float dipValue) {
		// Multiplies by the display density and adds 0.5 before truncating, so the result rounds
		// to the nearest pixel; 15 dip at density 1.5 gives (int)(22.5+0.5) = 23.
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		float scale = metrics.density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The buttons are not in a RadioGroup, so unchecking the others happens in
		// initCommandView. The setChecked(false) calls made there come back here with isChecked
		// false and are ignored.
		if (isChecked) {
			// The tag set when the button was created, i.e. the commandList index.
			int tag = (Integer) buttonView.getTag();
			mCmdSet.groupName = commandList.get(tag);
			groupCommandAttrListText.setText(getApplicationContext().getString(R.string.groupCommandListAttr));
			initCommandView(tag);
		}
	}

	/**
	 * 根据选择位置，变更当前的界面
	 * @param selectedIndex
	 */
	private void initCommandView(int selectedIndex) {
		if (!(selectedMap.isEmpty() || radioBtnList.isEmpty())) {
			// The new index is put in first so that the loop below visits it and checks its
			// button.
			selectedMap.put(selectedIndex, 1);
			Set<Integer> set = selectedMap.keySet();
			RadioButton tempRB = null;
			// 根据新命令值得变化，清除之前的选择以及界面
			for (Integer pos : set) {
				tempRB = radioBtnList.get(pos);
				if (pos == selectedIndex) {
					selectedMap.put(selectedIndex, 1);
					tempRB.setChecked(true);
				} else {
					selectedMap.put(pos, 0);
					tempRB.setChecked(false);
				}
			}
			if (mCmdSet != null) {
				// Old item views are dropped and new ones built, so values typed into the previous
				// group are lost.
				layCommand.removeAllViews();
				commandItemViews = new ArrayList<CommandBaseView>();
				// Item views call onCommandSend to write one attribute at once through the
				// single-command sendCommand, with the shared callback.
				BaseExeActivity.ISendCommand sender = new BaseExeActivity.ISendCommand() {
					@Override
					public void onCommandSend(CompatArgument cmd) {
						sendCommand(mDevice, mTimeout, cmd, callback);
					}

					@Override
					public boolean isSTDDevice() {
						return Utils.isSTDDevice(mDevice);
					}
				};
				// For group-type sets the selected group's sub-commands are shown; for other types
				// the set's single commands are shown whatever group is selected.
				if (mCmdSet.cmdType == Const.TYPE_GROUP_CMD) {
					transformCmd(mCmdSet.groupCmds.get(mCmdSet.groupName).subCmds, sender, true);
				} else {
					transformCmd(mCmdSet.singleCmds, sender, false);
				}
			}
			// Fills the new item views with the device's current attribute values.
			refresh(mDevice);
		}
	}

	private void transformCmd(List<SingleCmd> cmdList, BaseExeActivity.ISendCommand sender, boolean isGroupCmd) {
		if (cmdList == null) {
			APPConstants.log("cmd list is empty,so skip to transform to CommandBaseView");
			return;
		}
		for (int i = 0; i < cmdList.size(); i++) {
			SingleCmd cmd = cmdList.get(i);
			// In single mode non-writable commands are skipped; in group mode every sub-command is
			// shown.
			if (!cmd.writable && !isGroupCmd) {
				Log.v("dddd#","cmd " + cmd.key + " isn't writeable for single cmd, so ignore it!");
				continue;
			}
			if(cmd.key.equals("205007")){
				APPConstants.log("dddd cmd type "  + cmd.type);
			}
			CommandBaseView itemView;
			// The command type chooses the view class, and any type not matched here gets a
			// CommandOtherView.
			if (cmd.type == Const.COMMAND_BUTTON) {
				itemView = new CommandButtonItemView(this, isGroupCmd, cmd);
			} else if (cmd.type == Const.COMMAND_INPUT) {
				itemView = new CommandInputItemView(this, cmd);
			} else if (cmd.type == Const.COMMAND_ARRAY) {
				itemView = new CommandArrayItemView(this, cmd);
			} else if (cmd.type == Const.COMMAND_TIME) {
				itemView = new CommandTimeItemView(this, cmd);
			} else if (cmd.type == Const.COMMAND_SWITCH) {
				itemView = new CommandSwitchItemView(this, isGroupCmd, cmd);
			} else {
				itemView = new CommandOtherView(this, cmd);
			}
			// Group items get disableSendFunction, and their values are collected by
			// sendGroupCommand instead.
			if (isGroupCmd) {
				itemView.disableSendFunction();
			}
			itemView.setCommandSender(sender);
			// The child count before adding sets the colour, so rows alternate: the first is light
			// grey, the second transparent, and so on.
			itemView.setBackgroundColor(layCommand.getChildCount() % 2 == 0 ? Color.LTGRAY : Color.TRANSPARENT);
			layCommand.addView(itemView);
			commandItemViews.add(itemView);
		}
	}

	public void sendGroupCommand() {
		List<CompatArgument> attrs = new ArrayList<CompatArgument>();
		for (CommandBaseView item : commandItemViews) {
			// 判断当前状态是否是可相应的
			if (item.getVisibility() != View.VISIBLE) {
				continue;
			}
			String name = null;
			try {
				name = item.getCommandName();
				// An empty name stops the whole send with a toast, and nothing reaches the device.
				if (!TextUtils.isEmpty(name)) {
					String value = item.getCommandValue();
						attrs.add(new CompatArgument(name, value));
				} else {
					ContextHelper.getSingleInstance().makeToast(getString(R.string.cmd_name_is_null));
					return;
				}
			} catch (InvalidCommandValueException e) {
				ContextHelper.getSingleInstance().makeToast(
						getString(R.string.send_cmd) + " " + name + " " + getString(R.string.value_is_out_of_range));
				return;
			} catch (NullCommandValueException e) {
				ContextHelper.getSingleInstance()
						.makeToast(getString(R.string.send_cmd) + " " + name + " " + getString(R.string.input_value_not_null));
				return;
			}
		}
		// Uses the group chosen with the radio buttons, with the arguments in item-view order.
		sendCommand(mDevice, mTimeout, attrs, mCmdSet.groupName, callback);
	}

	/**
	 * 
	 * 描述 ：发送组命令
	 *
	 * @param device
	 * @param timeout
	 * @param cmdList
	 * @param groupName
	 * @param callback
	 */
	protected void sendCommand(uSDKDevice device, Integer timeout, List<CompatArgument> cmdList, String groupName,
			ICompatCallback callback) {
		// Each CompatArgument becomes a uSDKArgument with the same name and value, keeping list
		// order.
		List<uSDKArgument> cmds = ListUtil.transform(cmdList, new Converter<CompatArgument, uSDKArgument>() {
			@Override
			public uSDKArgument transform(CompatArgument source) {
				return new uSDKArgument(source.getName(), source.getValue());
			}
		});

		// A null timeout selects the execOperation overload without a timeout argument.
		if (timeout == null) {
			device.execOperation(groupName, cmds, new CompatCallback(callback));
		} else {
			device.execOperation(groupName, cmds, timeout, new CompatCallback(callback));
		}
	}

	/**
	 * 
	 * 描述 ：发送单个命令
	 *
	 * @param device
	 * @param timeout
	 * @param cmd
	 * @param callback
	 */
	protected void sendCommand(uSDKDevice device, Integer timeout, CompatArgument cmd, ICompatCallback callback) {
		// A null cmd sends nothing, and the callback is not called.
		if (cmd != null) {
			if (timeout == null) {
				device.writeAttribute(cmd.getName(), cmd.getValue(), new CompatCallback(callback));
			} else {
				device.writeAttribute(cmd.getName(), cmd.getValue(), timeout, new CompatCallback(callback));
			}
		}
	}

	@Override
	public void refresh(uSDKDevice device) {
		// Updates for other devices are ignored, matched by deviceId.
		if(!device.getDeviceId().equals(mDevice.getDeviceId())){
			return;
		}
		HashMap<String, uSDKDeviceAttribute> attrs = device.getAttributeMap();
		if (attrs != null && commandItemViews != null) {
			for (CommandBaseView item : commandItemViews) {
					// An attribute missing from the map reaches changeStatus as null.
					item.changeStatus(attrs.get(item.getCommandName()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		APPConstants.removeActivity(this);
	}

	private ICompatCallback callback = new ICompatCallback() {
		@Override
		public void onCallback(uSDKErrorConst result) {
			// A null result is only logged; no toast is shown.
			if (result != null) {
				String msg = getString(R.string.operationSuccess);
				// Any code other than RET_USDK_OK shows the error id followed by its text from
				// Const.ERROR_DESC_MAP.
				if (result != uSDKErrorConst.RET_USDK_OK) {
					msg = getString(R.string.operationFailed) + result.getErrorId() + " " + Const.ERROR_DESC_MAP.get(result.getErrorId());
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			} else {
				Log.v("#", "执行命令结果为空");
			}
		}
	};
}

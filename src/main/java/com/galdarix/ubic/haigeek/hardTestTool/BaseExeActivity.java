/*
 * Lists one row view per command from the CmdSet passed in the launching intent. The rows are
 * either the writable single commands or every sub-command of one named group. Single-mode rows
 * send their own argument through ISendCommand. Group-mode rows have sending disabled, and
 * sendGroupCommand gathers the values of all visible rows into one send under the group name. Both
 * paths go through abstract sendCommand overloads that subclasses implement, pass the current
 * mTimeout, and report to one shared callback that shows a toast. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.command.CompatArgument;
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
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ContextHelper;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseExeActivity extends BaseActivity {
	protected RefreshDataReceiver mRefreshDataReceiver;
	private LinearLayout layCommand;
	private uSDKDevice mDevice;
	private CmdSet mCmdSet;
	public final int UPDATE_CMD_RESULT_MSG = 1;
	public final int UPDATE_SENDING_CMD_MSG = 2;

	private List<CommandBaseView> commandItemViews;
	public final int INDEX_MENU_ITEM_SETTIMEOUT = 0;
	public final int INDEX_MENU_ITEM_SENDGROUPCMD = 1;
	/**
	 * Starts at 15 and is set to null when the timeout dialog is confirmed empty. It is passed
	 * unchanged to every sendCommand call.
	 */
	protected Integer mTimeout = 15;
	/**
	 * A null result is only logged. RET_USDK_OK toasts success. Any other result toasts the error
	 * id plus its text from ERROR_DESC_MAP, and an id missing from the map is appended as "null".
	 */
	private ICompatCallback callback = new ICompatCallback() {		
		@Override
		public void onCallback(uSDKErrorConst result) {
			if (result != null) {
				String resultStr = "成功";
				if (result != uSDKErrorConst.RET_USDK_OK) {
					resultStr = "失败：" + result.getErrorId() + " "
							+ Const.ERROR_DESC_MAP.get(result.getErrorId());					
				}
				Toast.makeText(getApplicationContext(), resultStr, Toast.LENGTH_LONG)
				.show();
			} else {
				Log.v("#","执行命令结果为空") ;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_command);
		mDevice = Utils.getDevice(getIntent());
		// The intent must carry a CmdSet under this key, since cmdType is read immediately below
		// and again when the menu is built.
		mCmdSet = (CmdSet) getIntent().getSerializableExtra(
				"data_intent_cmdset");
		// Group mode shows the custom title bar: the left button finishes the screen and the right
		// one sends the whole group.
		if (mCmdSet.cmdType == Const.TYPE_GROUP_CMD) {
			this.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			TextView titleTV = (TextView) findViewById(R.id.title);
			String groupCmd = getString(R.string.groupCommand);
			titleTV.setText(groupCmd + ":" + mCmdSet.groupName);
			findViewById(R.id.left_btn_title).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView sendBtn = (TextView) findViewById(R.id.right_btn_title);
			sendBtn.setText(R.string.send);
			sendBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					sendGroupCommand();					
				}
			});			
		}
		// Needs mDevice and mCmdSet already read, because it builds the rows and then applies the
		// device's current attributes to them.
		onCreateView();
		mRefreshDataReceiver = new RefreshDataReceiver();
		registerReceiver(mRefreshDataReceiver, new IntentFilter(
				"intent_refresh_exe_data"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Relies on the second item of the main menu being the send-group item. It is shown only
		// in group mode.
		menu.getItem(INDEX_MENU_ITEM_SENDGROUPCMD).setVisible(
				mCmdSet.cmdType == Const.TYPE_GROUP_CMD);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (mRefreshDataReceiver != null) {
			unregisterReceiver(mRefreshDataReceiver);
			mRefreshDataReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		if (item.getItemId() == R.id.set_timeout) {
			showSetTimeoutDialog();
		} else if (item.getItemId() == R.id.send_group_cmd) {
			sendGroupCommand();
		} else {
			handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	/**
	 * Clearing the field sets mTimeout to null. A non-numeric or int-overflowing entry makes
	 * Integer.valueOf throw; the dialog then shows a toast, stays open and keeps the old value.
	 * Entering "30" sets 30 and closes the dialog.
	 */
	private void showSetTimeoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.set_time_out_duration);
		View rootView = View.inflate(this, R.layout.view_set_timeout, null);
		final Button btnOK = (Button) rootView.findViewById(R.id.btn_ok);
		final EditText etTimeout = (EditText) rootView
				.findViewById(R.id.et_timeout);
		if (mTimeout != null) {
			etTimeout.setText(Integer.toString(mTimeout));
		}
		builder.setView(rootView);
		// show() returns the dialog so the OK handler can dismiss it after validation.
		final AlertDialog dialog = builder.show();
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String timeout = Utils.getViewText(etTimeout);
				if (TextUtils.isEmpty(timeout)) {
					mTimeout = null;
				} else {
					try {
						mTimeout = Integer.valueOf(timeout);
					} catch (NumberFormatException e) {
						ContextHelper.getSingleInstance().makeToast("设定的值超出了范围");
						return;
					}
				}
				dialog.dismiss();
			}
		});
	}

	public void onCreateView() {
		layCommand = (LinearLayout) findViewById(R.id.lay_command);
		initCommandView();

		changeStatus(mDevice.getAttributeMap());
	}

	/**
	 * Each row receives the attribute stored under its command name; a row with no matching key
	 * gets null. Nothing happens for a null map or when there are no rows.
	 */
	public void changeStatus(Map<String, uSDKDeviceAttribute> attributeMap) {
		if (attributeMap == null || commandItemViews.isEmpty()) {
			return;
		}
		for (CommandBaseView item : commandItemViews) {
			item.changeStatus(attributeMap.get(item.getCommandName()));
		}
	}

	private void initCommandView() {
		if (mCmdSet == null) {
			return;
		}
		layCommand.removeAllViews();
		commandItemViews = new ArrayList<CommandBaseView>();
		// mTimeout is read when a row sends, not when the sender is built, so a timeout changed
		// later applies to later sends.
		ISendCommand sender = new ISendCommand() {
			@Override
			public void onCommandSend(CompatArgument cmd) {
				sendCommand(mDevice, mTimeout, cmd, callback);
			}

			@Override
			public boolean isSTDDevice() {
				return Utils.isSTDDevice(mDevice);
			}
		};
		// In group mode the rows come from the sub-commands of the group whose name is groupName.
		if (mCmdSet.cmdType == Const.TYPE_GROUP_CMD) {
			transformCmd(mCmdSet.groupCmds.get(mCmdSet.groupName).subCmds,
					sender, true);
		} else {
			transformCmd(mCmdSet.singleCmds, sender, false);
		}

	}

	private void transformCmd(List<SingleCmd> cmdList, ISendCommand sender,
			boolean isGroupCmd) {
		if (cmdList == null) {
			return;
		}
		for (int i = 0; i < cmdList.size(); i++) {
			SingleCmd cmd = cmdList.get(i);
			// Read-only commands are skipped only for single commands; a group lists all its
			// sub-commands.
			if (!cmd.writable && !isGroupCmd) {
				Log.v("#", "cmd " + cmd.key
						+ " isn't writeable for single cmd, so ignore it!");
				continue;
			}
			CommandBaseView itemView = null;
			// Unknown types fall back to CommandOtherView. Only the button and switch views are
			// told whether they are in group mode.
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
			// Group rows cannot send on their own; their values go out together through
			// sendGroupCommand.
			if(isGroupCmd) {
				itemView.disableSendFunction();
			}
			itemView.setCommandSender(sender);
			// The stripe uses the child count before adding, so the first added row is light gray
			// and the second is transparent. Skipped commands never add a child, so the
			// alternation stays unbroken.
			itemView
			.setBackgroundColor(layCommand.getChildCount() % 2 == 0 ? Color.LTGRAY
					: Color.TRANSPARENT);
			layCommand.addView(itemView);
			commandItemViews.add(itemView);
		}
	}

	/**
	 * Hidden rows are skipped. The first empty value, or an invalid or null value exception,
	 * aborts with a toast, so nothing is sent unless every visible row yields a value.
	 */
	public void sendGroupCommand() {
		List<CompatArgument> attrs = new ArrayList<CompatArgument>();
		try{
		for (CommandBaseView item : commandItemViews) {
			if(item.getVisibility() != View.VISIBLE){
				continue;
			}
			String value = item.getCommandValue();
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(this,
						String.format("%s不能为空.", item.getCommandName()),
						Toast.LENGTH_LONG).show();
				return;			
			}			
				attrs.add(new CompatArgument(item.getCommandName(), item
						.getCommandValue()));			
		}
		}catch (InvalidCommandValueException e) {
			e.printStackTrace();
			ContextHelper.getSingleInstance().makeToast("设定的值超出了范围");
			return;
		} catch (NullCommandValueException e) {
			e.printStackTrace();
			ContextHelper.getSingleInstance().makeToast("请输入要设置的值");
			return;
		}

		// The group name serves as the group id in the batched send.
		sendCommand(mDevice, mTimeout, attrs, mCmdSet.groupName, callback);
	}

	/**
	 * Sends one row's argument; the result is reported through the given callback.
	 */
	protected abstract void sendCommand(uSDKDevice device, Integer timeout,
			CompatArgument cmd, ICompatCallback callback);

	protected abstract void sendCommand(uSDKDevice device, Integer timeout,
			List<CompatArgument> attrs, String groupID,
			ICompatCallback callback);

	/**
	 * 数据更新广播接收器
	 */
	private class RefreshDataReceiver extends BroadcastReceiver {
		/**
		 * Only logs the broadcast; it does not refresh any row.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.v("#", "on RefreshDataReceiver");

		}
	}

	/**
	 * Row views call onCommandSend with their own argument and use isSTDDevice to ask about the
	 * current device.
	 */
	public interface ISendCommand {
		void onCommandSend(CompatArgument cmd);

		boolean isSTDDevice();
	}
}

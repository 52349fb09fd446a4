/*
 * Executes commands for the device named in the launching intent, on top of the command page in
 * BaseExeActivity. Its two sendCommand overrides turn arguments into uSDK execOperation or
 * writeAttribute calls, and refresh hands attribute updates for the same device to changeStatus.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.os.Bundle;
import android.view.Window;

import com.galdarix.ubic.haigeek.hardTestTool.command.CompatArgument;
import com.galdarix.ubic.haigeek.hardTestTool.command.CompatCallback;
import com.galdarix.ubic.haigeek.hardTestTool.command.ICompatCallback;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Converter;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ListUtil;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * 
 * 描述 ：单命令页,此界面应该有view 组成,需要完成逻辑：
 *    1.选择分支跳转数据
 *    2.等待用户选择命令
 *    3.检查指定的输入的命令是否合法
 *    4.发送该命令
 *    5.停留在当前选择界面
 */
public class CommandSingleActivity extends BaseExeActivity implements IRefreshListener {

	/**
	 * Set in onCreate from the intent; refresh compares incoming devices against its deviceId.
	 */
	uSDKDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		mDevice = Utils.getDevice(getIntent());
		APPConstants.addActivity(this);
	}

	@Override
	protected String getTitleTag() {
		return "V3.2";
	}

	@Override
	protected void sendCommand(uSDKDevice device, Integer timeout, List<CompatArgument> cmdList, String groupName,
			ICompatCallback callback) {
		// Each CompatArgument maps to a uSDKArgument with the same name and value.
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

	@Override
	protected void sendCommand(uSDKDevice device, Integer timeout, CompatArgument cmd, ICompatCallback callback){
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
		// Only attribute updates for this activity's device, matched by deviceId, reach
		// changeStatus.
		if(device.getDeviceId().equals(mDevice.getDeviceId())) {
			changeStatus(device.getAttributeMap());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		APPConstants.removeActivity(this);
	}
}

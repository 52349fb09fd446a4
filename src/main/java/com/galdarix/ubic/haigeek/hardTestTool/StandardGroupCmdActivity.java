/*
 * Lets the user pick one of the device's group operations from radio buttons, edit the properties
 * that operation uses, and send them as one operation call. initView reads operation names from
 * the shared StandardDeviceControllerActivity.uiDataModel, lays out one button per name and
 * selects the first. Checking a button runs initCommandView, which rebuilds layCommand with one
 * editor view per property and then calls refresh to load current device values. sendGroupCommand
 * walks the same layCommand children to collect name/value arguments. A button's tag is its index
 * into radioBtnList, commandList and operationModelList alike.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandBaseView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandArrayItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandButtonItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandInputItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandSwitchItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandTimeItemView;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.OperationModel;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.PropertyModel;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandardGroupCmdActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, IRefreshListener {
	private LinearLayout layCommand;
	private List<CommandBaseView> commandItemViews;
	ArrayList<RadioButton> radioBtnList;
	ArrayList<String> commandList;
	/**
	 * Maps a button position to 1 if it is checked and 0 otherwise. It holds only positions that
	 * have been selected at some point, so those are the only buttons initCommandView has to
	 * uncheck.
	 */
	Map<Integer, Integer> selectedMap;
	LinearLayout attrLayout;

	OperationModel operationCmdModel;

	TextView groupCommandAttrListText;

	String groupName;

	private uSDKDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commandgroup);
		APPConstants.addActivity(this);
		initView();

	}

	protected Integer mTimeout = 15;

	private void initView() {
		groupCommandAttrListText = (TextView) findViewById(R.id.groupCommandListAttr);

		mDevice = Utils.getDevice(getIntent());

		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commandList stays empty when the model has no operations, because initView
				// returns before adding any names.
				if (!commandList.isEmpty()) {
					sendGroupCommand();
				} else {
					Toast.makeText(getApplicationContext(), "没有组命令可以发送",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		layCommand = (LinearLayout) findViewById(R.id.lay_command);
		selectedMap = new ConcurrentHashMap<Integer, Integer>();
		radioBtnList = new ArrayList<RadioButton>();
		commandList = new ArrayList<String>();

		// Read without a null check on uiDataModel. The shared model must be populated before this
		// activity starts.
		ArrayList<OperationModel> operationModelList = StandardDeviceControllerActivity.uiDataModel.operationModelList;

		if (operationModelList == null || operationModelList.isEmpty()) {
			return;
		}

		for (OperationModel opModel : operationModelList) {
			commandList.add(opModel.name);

			APPConstants.log(opModel.name);
		}
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.groupCommandLayout);// 里面包了一个布局
		// The layout is chosen from the first name's length alone. For example, a first name of 5
		// characters gives rows of three even if later names are longer.
		String groupNameStr = commandList.get(0);
		// Paddings are converted from dp to pixels so the spacing looks the same on any screen
		// density.
		int paddingleft = dip2px(StandardGroupCmdActivity.this, 1);
		int paddingright = dip2px(StandardGroupCmdActivity.this, 15);
		// long names get one button per row, short ones three per row
		if (groupNameStr.length() > 6) {

			for (int i = 0; i < commandList.size(); i++) {
				final RadioButton radioButton = new RadioButton(
						StandardGroupCmdActivity.this);

				radioButton.setPadding(paddingleft, 0, paddingright, 0);
				radioButton.setText(commandList.get(i));

				// 设置监听事件
				radioButton.setOnCheckedChangeListener(this);
				radioButton.setTag(i);
				linearLayout.addView(radioButton);

				radioBtnList.add(radioButton);

			}
			// Seeding position 0 lets initCommandView get past its empty-map guard, and the call
			// then selects the first operation.
			selectedMap.put(0, 1);
			initCommandView(0);
		} else {
			// Rows of three, with a shorter last row for the remainder. For example, 7 commands
			// give count 2 full rows and leftover 1.
			int leftover = commandList.size() % 3;
			int count = commandList.size() / 3;
			if (commandList.size() >= 3) {
				for (int i = 0; i < count; i++) {
					LinearLayout mParentLinearLayout = new LinearLayout(
							StandardGroupCmdActivity.this);
					mParentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

					for (int j = 0; j < 3; j++) {
						final RadioButton radioButton = new RadioButton(
								StandardGroupCmdActivity.this);

						radioButton.setPadding(paddingleft, 0, paddingright, 0);
						radioButton.setText(commandList.get(i * 3 + j));
						// 设置监听事件
						radioButton.setOnCheckedChangeListener(this);
						radioButton.setTag(i * 3 + j);
						mParentLinearLayout.addView(radioButton);
						radioBtnList.add(radioButton);

					}
					linearLayout.addView(mParentLinearLayout);

				}

				if (leftover != 0) {
					LinearLayout mParentLinearLayout = new LinearLayout(
							StandardGroupCmdActivity.this);
					mParentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// Equals count * 3 at this point. For example, with 7 commands the leftover
					// button takes index 6 and tag 6.
					int leftoverStart = radioBtnList.size();

					for (int m = 0; m < leftover; m++) {
						final RadioButton radioButton = new RadioButton(
								StandardGroupCmdActivity.this);

						radioButton.setPadding(paddingleft, 0, paddingright, 0);
						radioButton.setText(commandList.get(leftoverStart + m));

						// 设置监听事件
						radioButton.setOnCheckedChangeListener(this);
						radioButton.setTag(leftoverStart + m);
						mParentLinearLayout.addView(radioButton);
						radioBtnList.add(radioButton);

					}
					linearLayout.addView(mParentLinearLayout);
				}
			} else {
				// With fewer than three commands, all of them share a single row.
				LinearLayout mParentLinearLayout = new LinearLayout(
						StandardGroupCmdActivity.this);
				mParentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				for (int j = 0; j < commandList.size(); j++) {
					final RadioButton radioButton = new RadioButton(
							StandardGroupCmdActivity.this);

					radioButton.setPadding(paddingleft, 0, paddingright, 0);
					radioButton.setText(commandList.get(j));
					// 设置监听事件
					radioButton.setOnCheckedChangeListener(this);
					radioButton.setTag(j);
					mParentLinearLayout.addView(radioButton);
					radioBtnList.add(radioButton);

				}
				linearLayout.addView(mParentLinearLayout);
			}
			// Same seeding as in the one-per-row branch: mark position 0 and select it.
			selectedMap.put(0, 1);
			initCommandView(0);
		}
	}

	private void sendGroupCommand() {
		List<uSDKArgument> args = new ArrayList<uSDKArgument>();

		uSDKArgument arg;
		// The editor rows present in layCommand determine the arguments. Their order is the
		// display order.
		if (layCommand.getChildCount() > 0) {
			for (int i = 0; i < layCommand.getChildCount(); i++) {
				LinearLayout childView = (LinearLayout) layCommand
						.getChildAt(i);

				// Children are matched by class. A child of any other type contributes no
				// argument.
				if (childView instanceof StandCommandArrayItemView) {
					StandCommandArrayItemView arrayView = (StandCommandArrayItemView) childView;
					APPConstants.log(arrayView.sendCmdName + " arrayView   "
							+ arrayView.sendCmdValue);
					arg = new uSDKArgument(arrayView.sendCmdName,
							arrayView.sendCmdValue);
					args.add(arg);
				} else if (childView instanceof StandCommandInputItemView) {
					StandCommandInputItemView inputItemView = (StandCommandInputItemView) childView;
					// The input view's value is read through its getter, while the other views
					// expose sendCmdValue as a field.
					String inputItemViewValue = inputItemView.getSendCmdValue();
					APPConstants.log(inputItemView.sendCmdName
							+ "  InputItemView   " + inputItemViewValue);
					arg = new uSDKArgument(inputItemView.sendCmdName,
							inputItemViewValue);
					args.add(arg);
				} else if (childView instanceof StandCommandTimeItemView) {
					StandCommandTimeItemView timeItemView = (StandCommandTimeItemView) childView;

					arg = new uSDKArgument(timeItemView.sendCmdName,
							timeItemView.sendCmdValue);
					args.add(arg);
				} else if (childView instanceof StandCommandButtonItemView) {
					StandCommandButtonItemView buttonItemView = (StandCommandButtonItemView) childView;
					arg = new uSDKArgument(buttonItemView.sendCmdName,
							buttonItemView.sendCmdValue);
					args.add(arg);
				} else if (childView instanceof StandCommandSwitchItemView) {
					StandCommandSwitchItemView switchItemView = (StandCommandSwitchItemView) childView;
					arg = new uSDKArgument(switchItemView.sendCmdName,
							switchItemView.sendCmdValue);
					args.add(arg);
				}

			}

		} else {
			// An operation without editable properties is sent with an empty argument list under
			// the current model's name.
			groupName = operationCmdModel.name;
		}

		// The callback names the operation that was sent, even if another is selected meanwhile.
		final String sentName = groupName;
		mDevice.execOperation(groupName, args, new IuSDKCallback() {
			@Override
			public void onCallback(uSDKErrorConst error) {
				Toast.makeText(getApplicationContext(),
						sentName + "命令返回结果:" + error.getErrorId(),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Multiplies dp by the display density and adds 0.5 before truncating, which rounds to the
	 * nearest pixel. For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	public static int dip2px(Activity context, float dpValue) {
		final DisplayMetrics displayMetrics = new DisplayMetrics();

		Display display = context.getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);// context为Activity对象
		final float scale = displayMetrics.density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only check events act. The unchecks that initCommandView triggers through
		// setChecked(false) arrive with isChecked false and are ignored, which stops the handlers
		// from recursing.
		if (isChecked) {
			int position = (Integer) buttonView.getTag();
			groupCommandAttrListText.setText(getApplicationContext().getString(
					R.string.groupCommandListAttr));
			initCommandView(position);
		}
	}

	private void initCommandView(int commandPosition) {
		if (selectedMap.isEmpty() || radioBtnList.isEmpty()) {
			return;
		}

		// The buttons sit in separate LinearLayouts rather than a RadioGroup, so single selection
		// is enforced by hand. The new position is checked, and every other position ever selected
		// is reset to 0 and unchecked.
		selectedMap.put(commandPosition, 1);
		for (Integer key : selectedMap.keySet()) {
			RadioButton tempRadioButton = radioBtnList.get(key);

			if (key == commandPosition) {
				selectedMap.put(commandPosition, 1);
				tempRadioButton.setChecked(true);

			} else {
				selectedMap.put(key, 0);
				tempRadioButton.setChecked(false);
			}

		}

		if (commandList == null) {
			refresh(mDevice);
			return;
		}
		// Clears the previous operation's editors before building rows for the newly selected one.
		layCommand.removeAllViews();
		OperationModel operationModel = StandardDeviceControllerActivity.uiDataModel.operationModelList
				.get(commandPosition);

		// 名字
		operationCmdModel = operationModel;
		// groupName is the operation name that sendGroupCommand passes to execOperation.
		this.groupName = operationCmdModel.name;
		// When an operation has no properties, layCommand is left empty and the method returns
		// without calling refresh.
		if (operationModel.cmdNameList == null
				|| operationModel.cmdNameList.isEmpty()) {
			return;
		}

		for (String cmdName : operationModel.cmdNameList) {
			// Names with no matching property model are skipped, so they get no row and no
			// argument.
			PropertyModel propertyModel = getModelByName(cmdName);
			if (propertyModel != null) {
				LinearLayout item = null;
				// bool and enum get a chooser view and the four time formats get a time view. int,
				// double, string and any unrecognised type get an input view. No button or switch
				// rows are built here, although sendGroupCommand and refresh handle those types.
				if (propertyModel.type.equals("bool")
						|| propertyModel.type.equals("enum")) {
					item = new StandCommandArrayItemView(this, null,
							propertyModel);
				} else if (propertyModel.type.equals("int")) {
					item = new StandCommandInputItemView(this, null,
							propertyModel);

				} else if (propertyModel.type.equals("double")) {
					item = new StandCommandInputItemView(this, null,
							propertyModel);
				} else if (propertyModel.type.equals("string")) {
					item = new StandCommandInputItemView(this, null,
							propertyModel);
				} else if (propertyModel.type
						.equals("stringHM")
						|| propertyModel.type
								.equals("stringHMS")
						|| propertyModel.type.equals("stringMS")
						|| propertyModel.type
								.equals("stringYMD")) {
					item = new StandCommandTimeItemView(this, null,
							propertyModel);
				} else {
					item = new StandCommandInputItemView(this, null,
							propertyModel);
				}
				// The child count is read before the row is added, so rows alternate starting with
				// light gray: row 0 gray, row 1 transparent, row 2 gray.
				item.setBackgroundColor(layCommand.getChildCount() % 2 == 0 ? Color.LTGRAY
						: Color.TRANSPARENT);
				layCommand.addView(item);
			}
		}

		// Fills the new rows with the device's current attribute values.
		refresh(mDevice);
	}

	/**
	 * Linear search that returns the first property with a matching name, or null. As a side
	 * effect it sets isGroupCmdAttr on that shared model, and the flag is never cleared here.
	 */
	private PropertyModel getModelByName(String cmdName) {
		PropertyModel propertyModel = null;
		for (PropertyModel model : StandardDeviceControllerActivity.uiDataModel.propertyModelList) {
			if (model.name.equals(cmdName)) {
				propertyModel = model;
				model.isGroupCmdAttr = true;
				break;
			}
		}

		return propertyModel;
	}

	@Override
	public void refresh(uSDKDevice device) {
		if (device != null
				&& device.getDeviceId().equals(mDevice.getDeviceId())) {
			int childCount = layCommand.getChildCount();
			LinearLayout childAt;

			HashMap<String, uSDKDeviceAttribute> mAttrMap = device
					.getAttributeMap();

			for (int i = 0; i < childCount; i++) {
				childAt = (LinearLayout) layCommand.getChildAt(i);

				if (childAt instanceof StandCommandArrayItemView) {
					StandCommandArrayItemView arrayView = (StandCommandArrayItemView) childAt;
					arrayView.updateValue(mAttrMap);
				} else if (childAt instanceof StandCommandInputItemView) {
					StandCommandInputItemView inputItemView = (StandCommandInputItemView) childAt;
					inputItemView.updateValue(mAttrMap);
				} else if (childAt instanceof StandCommandTimeItemView) {
					StandCommandTimeItemView timeItemView = (StandCommandTimeItemView) childAt;
					timeItemView.updateValue(mAttrMap);
				} else if (childAt instanceof StandCommandButtonItemView) {
					StandCommandButtonItemView buttonItemView = (StandCommandButtonItemView) childAt;
					buttonItemView.updateValue(mAttrMap);
				} else if (childAt instanceof StandCommandSwitchItemView) {
					StandCommandSwitchItemView switchItemView = (StandCommandSwitchItemView) childAt;
					switchItemView.updateValue(mAttrMap);
				}
			}

			layCommand.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		APPConstants.removeActivity(this);
	}

}

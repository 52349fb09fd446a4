/*
 * Builds one editable row per device attribute and writes a single attribute to the device when a
 * row's send button is pressed. initView fills the rows once from the device's attribute map,
 * putting the name and current value into each row. sendSingleCommand reads the name and the
 * edited value back out of that row's views, checks that both are present, and calls
 * writeAttribute. The write's callback reports the outcome in a toast.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.Map;

/**
 * 非发现协议设备单项命令调试
 */
public class NotEPPCommandSingleActivity extends Activity {

	/**
	 * Looked up from the launching intent in initView; every write goes through this device.
	 */
	private uSDKDevice mDevice;
	/**
	 * Holds the inflated attribute rows in the order the attribute map iterates its keys.
	 */
	LinearLayout layCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notepp_commandsingle);
		initView();
	}

	private void initView() {
		mDevice = Utils.getDevice(getIntent());
		layCommand = (LinearLayout) findViewById(R.id.lay_command);
		// One params object is shared by every row: wrap-content in both directions.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Map<String, uSDKDeviceAttribute> attrMap = mDevice.getAttributeMap();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (String key : attrMap.keySet()) {
			uSDKDeviceAttribute attr = attrMap.get(key);
			final String name = attr.getName();
			String value = attr.getValue();

			// Inflated with no parent, so each row takes its layout parameters from params when it
			// is added below.
			View view = inflater.inflate(R.layout.item_noteppp_commandsingle, null);
			final TextView nameText = (TextView) view.findViewById(R.id.attrNameText);
			final EditText valueEdt = (EditText) view.findViewById(R.id.attrValeueEdt);
			Button sendBtn = (Button) view.findViewById(R.id.sendBtn_notEPP_item);
			// The listener captures this row's own views, so each button sends only its row's name
			// and the value as edited at click time, not the value loaded here.
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendSingleCommand(nameText, valueEdt);
				}
			});

			nameText.setText(name);
			valueEdt.setText(value);
			// The child count is read before the row is added: the first row sees 0 and is light
			// grey, the second sees 1 and is transparent, and so on alternately.
			view.setBackgroundColor(layCommand.getChildCount() % 2 == 0 ? Color.LTGRAY : Color.TRANSPARENT);
			layCommand.addView(view, params);
		}
	}

	protected void sendSingleCommand(TextView nameText, EditText valueEdt) {
		String name = nameText.getText().toString();
		String value = valueEdt.getText().toString();
		// An empty name or an empty value stops here with a hint toast and nothing is written.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getApplicationContext(), R.string.input_attr_name, Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(getApplicationContext(), R.string.input_attr_value, Toast.LENGTH_LONG).show();
			return;
		}
		mDevice.writeAttribute(name, value, new IuSDKCallback() {

			@Override
			public void onCallback(uSDKErrorConst error) {
				String msg = getString(R.string.operationSuccess);
				// Any result other than RET_USDK_OK gives a failure message built from the error
				// id followed by the description that Const.ERROR_DESC_MAP holds for that id.
				if (error != uSDKErrorConst.RET_USDK_OK) {
					msg = getString(R.string.operationFailed) + error.getErrorId() + " " + Const.ERROR_DESC_MAP.get(error.getErrorId());
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}

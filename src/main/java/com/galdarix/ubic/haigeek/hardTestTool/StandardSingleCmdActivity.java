/*
 * Builds one control row per property in the shared StandardDeviceControllerActivity.uiDataModel
 * and writes a single attribute to the uSDK device when a row's button fires. onCreate resolves
 * the device from the intent, registers the activity with APPConstants, builds the rows in
 * initView, then calls refresh once so the rows start with the device's current values. refresh is
 * the IRefreshListener entry point: it ignores updates for other devices and pushes the attribute
 * map into every row. All rows share one CmdSender, which finds the command name and value through
 * the object stored as the clicked view's tag. onDestroy removes the activity from APPConstants
 * again.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandArrayItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandButtonItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandInputItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandSwitchItemView;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView.StandCommandTimeItemView;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.CmdSender;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.PropertyModel;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.IRefreshListener;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.HashMap;

public class StandardSingleCmdActivity extends Activity implements IRefreshListener {

    /**
     * Set once in onCreate; refresh compares every incoming device ID against this one.
     */
    private uSDKDevice mDevice;
    /**
     * Holds the rows in creation order; refresh walks its children to update them.
     */
    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_command);
        // Later code dereferences mDevice without a null check, so the intent must resolve to a
        // device.
        mDevice = Utils.getDevice(getIntent());
        APPConstants.addActivity(this);
        initView();
        mDevice.getAttributeMap();
        // Passing the activity's own device always passes the ID check in refresh, so every row is
        // filled immediately.
        refresh(mDevice);
    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.lay_command);
        CmdSender cmdSender = new CmdSender() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Only CONNECTED or READY devices accept writes; any other status shows a toast
                // and sends nothing.
                if (mDevice.getStatus() != uSDKDeviceStatusConst.STATUS_CONNECTED &&
                        mDevice.getStatus() != uSDKDeviceStatusConst.STATUS_READY) {
                    Toast.makeText(getApplicationContext(), R.string.device_not_ready_or_connected, Toast.LENGTH_LONG).show();
                    return;
                }
                String cmdName = null;
                String cmdValue = null;
                // The tag decides the row kind; a tag of any other type leaves cmdName null, which
                // the empty-name check below turns into a toast.
                Object obj = v.getTag();
                if (obj instanceof StandCommandArrayItemView) {
                    StandCommandArrayItemView arrayView = (StandCommandArrayItemView) obj;
                    cmdName = arrayView.sendCmdName;
                    cmdValue = arrayView.sendCmdValue;

                } else if (obj instanceof StandCommandInputItemView) {
                    StandCommandInputItemView inputView = (StandCommandInputItemView) obj;
                    cmdName = inputView.sendCmdName;
                    // Input rows compute the value from the typed text on each click instead of
                    // keeping a stored field.
                    cmdValue = inputView.getSendCmdValue();
                    inputView.mEtValues.clearFocus();

                } else if (obj instanceof StandCommandTimeItemView) {
                    StandCommandTimeItemView timeView = (StandCommandTimeItemView) obj;
                    cmdName = timeView.sendCmdName;
                    cmdValue = timeView.sendCmdValue;
                }
                // The name is checked before the value, so a row missing both reports only the
                // missing name.
                if (TextUtils.isEmpty(cmdName)) {
                    Toast.makeText(getApplicationContext(), R.string.input_attr_name, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(cmdValue)) {
                    Toast.makeText(getApplicationContext(), R.string.input_attr_value, Toast.LENGTH_LONG).show();
                } else {
                    // The write is asynchronous; the callback toasts success, or the error id plus
                    // its text from Const.ERROR_DESC_MAP, which reads "null" when the map has no
                    // entry for that id.
                    mDevice.writeAttribute(cmdName, cmdValue, new IuSDKCallback() {

                        @Override
                        public void onCallback(uSDKErrorConst result) {
                            String msg = getString(R.string.operationSuccess);
                            if (result != uSDKErrorConst.RET_USDK_OK) {
                                msg = getString(R.string.operationFailed) + result.getErrorId() + " " + Const.ERROR_DESC_MAP.get(result.getErrorId());
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

        };
        // Static list filled by StandardDeviceControllerActivity; it must be populated before this
        // activity starts.
        ArrayList<PropertyModel> propertyModelList = StandardDeviceControllerActivity.uiDataModel.propertyModelList;

        for (PropertyModel propertyModel : propertyModelList) {
            LinearLayout view = null;
            // bool and enum map to choice rows, the four date and time formats to time rows, and
            // every other type, including string, int and double, to free-text input rows.
            if (propertyModel.type.equals("bool") || propertyModel.type.equals("enum")) {
                view = new StandCommandArrayItemView(this, cmdSender, propertyModel);
            } else if (propertyModel.type.equals("string")) {
                view = new StandCommandInputItemView(this, cmdSender, propertyModel);
            } else if (propertyModel.type.equals("int")) {
                view = new StandCommandInputItemView(this, cmdSender, propertyModel);
            } else if (propertyModel.type.equals("double")) {
                view = new StandCommandInputItemView(this, cmdSender, propertyModel);

            } else if (propertyModel.type.equals("stringHM") || propertyModel.type.equals("stringHMS")
                    || propertyModel.type.equals("stringMS") || propertyModel.type.equals("stringYMD")) {
                view = new StandCommandTimeItemView(this, cmdSender, propertyModel);
            } else
                view = new StandCommandInputItemView(this, cmdSender, propertyModel);
            // The child count is read before adding, so rows alternate starting with gray: row 0
            // gray, row 1 transparent, row 2 gray.
            view.setBackgroundColor((container.getChildCount() % 2 == 0) ? Color.LTGRAY : Color.TRANSPARENT);
            container.addView(view);
        }
    }

    @Override
    public void refresh(uSDKDevice device) {
        // Lets the listener be called for any device; only this activity's device updates the
        // rows.
        if (device == null || !device.getDeviceId().equals(mDevice.getDeviceId())) {
            return;
        }
        int childCount = container.getChildCount();
        HashMap<String, uSDKDeviceAttribute> mAttrMap = device.getAttributeMap();
        for (int i = 0; i < childCount; i++) {
            // The cast holds because initView adds only LinearLayout rows.
            LinearLayout childView = (LinearLayout) container.getChildAt(i);
            if (childView instanceof StandCommandArrayItemView) {
                StandCommandArrayItemView siv = (StandCommandArrayItemView) childView;
                siv.updateValue(mAttrMap);
            } else if (childView instanceof StandCommandInputItemView) {
                StandCommandInputItemView siv = (StandCommandInputItemView) childView;
                siv.updateValue(mAttrMap);
            } else if (childView instanceof StandCommandTimeItemView) {
                StandCommandTimeItemView siv = (StandCommandTimeItemView) childView;
                siv.updateValue(mAttrMap);
            } else if (childView instanceof StandCommandButtonItemView) {
                StandCommandButtonItemView siv = (StandCommandButtonItemView) childView;
                siv.updateValue(mAttrMap);
            } else if (childView instanceof StandCommandSwitchItemView) {
                StandCommandSwitchItemView siv = (StandCommandSwitchItemView) childView;
                siv.updateValue(mAttrMap);
            }
        }
        // Requests a redraw after all rows have taken their new values.
        container.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors addActivity in onCreate.
        APPConstants.removeActivity(this);
    }
}

/*
 * Builds one list row for a numeric property that is set through a text field. The constructor
 * inflates the row. The model's type, "int" or "double", chooses which range hint is shown and
 * which TextWatcher is attached. Each text change is parsed and compared with the model's min and
 * max. A value outside that range sets an error on the field, and text that cannot be parsed shows
 * a toast. updateValue writes reported values into the field, and getSendCmdValue reads the field
 * at the moment it is called. The send button's tag is this view, and its clicks go to the
 * CmdSender.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.CmdSender;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.PropertyModel;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.HashMap;

/**
 * 设备属性全部是String类型
 */

public class StandCommandInputItemView extends LinearLayout{
    Context context;
    private TextView mTvKey;
    public EditText mEtValues;
    private Button mBtnSend;
    PropertyModel model;
    CmdSender cmdSender;

    public String sendCmdName;
    public String sendCmdValue;

    public StandCommandInputItemView(Context context, CmdSender cmdSender, PropertyModel model) {
        super(context);
        this.model = model;
        this.context = context;
        this.cmdSender = cmdSender;
        initView();
    }

    public void initView() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_command_input, this);

        TextView type = (TextView) contentView.findViewById(R.id.tv_type);
        String value = "";

        sendCmdName = model.name;
        mEtValues = (EditText) contentView.findViewById(R.id.et_values);

        // Any type other than "int" or "double" gets an empty hint and no range check.
        if (model.type.equals("int")) {
            value = "min:" + model.intModel.minValue + "  max:" + model.intModel.maxValue + "\n"
                    + "setp:" + model.intModel.step + " 单位:" + model.intModel.unit;
            // The field is cleared only in the int branch, and this happens before the watcher is
            // attached.
            mEtValues.setText("");
            addIntRangeCheck(mEtValues);
        } else if (model.type.equals("double")) {
            value = "min:" + model.doubleModel.minValue + "  max:" + model.doubleModel.maxValue +
                    "\n" + "setp:" + model.doubleModel.step + " 单位:" + model.doubleModel.unit;
            addDoubleRangeCheck(mEtValues);
        }
        type.setText(value);

        mTvKey = (TextView) contentView.findViewById(R.id.tv_key);
        mTvKey.setText(model.name +"\n"+ model.description);

        mBtnSend = (Button) contentView.findViewById(R.id.btn_send);
        // A non-writable property also gets a field that cannot take focus, so the user cannot
        // edit it.
        if (!model.writable) {
            mBtnSend.setVisibility(INVISIBLE);
            mEtValues.setFocusable(false);
            mEtValues.setFocusableInTouchMode(false);
        } else {
            if (model.writeType.equals("G")) {
                mBtnSend.setVisibility(INVISIBLE);
            }
        }

        // This block runs after the writable check, so for group command attributes it wins. Their
        // field becomes editable again even when the property is not writable.
        if (model.isGroupCmdAttr) {
            //将组控制属性的发送按钮隐藏掉，设置输入框为可编辑模式
            mBtnSend.setVisibility(INVISIBLE);
            mEtValues.setFocusable(true);
            mEtValues.setFocusableInTouchMode(true);
        }

        // The shared click listener can find this row through the button's tag and call
        // getSendCmdValue on it.
        mBtnSend.setTag(this);
        if (cmdSender != null) {
            mBtnSend.setOnClickListener(cmdSender);
        }
    }

    private void addIntRangeCheck(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etValueStr = mEtValues.getText().toString();
                try {
                    // Text that is not a whole number, such as "1.5" or "abc", throws
                    // NumberFormatException and leads to the toast below.
                    long etValueInt = Long.valueOf(etValueStr);
                    // Both bounds are in range. For min 0 and max 100, the values 0 and 100 pass
                    // and 101 gets the error.
                    if (etValueInt > model.intModel.maxValue || etValueInt < model.intModel.minValue) {
                        mEtValues.setError(context.getString(R.string.int_inputfiled_minmax) + model.intModel.minValue + "-" + model.intModel.maxValue);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(context, context.getString(R.string.int_inputfiled_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void addDoubleRangeCheck(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etValueStr = editText.getText().toString();
                try {
                    // With min 16.0 and max 30.0, "30.5" gets the error, while "16" and "30" pass
                    // because both bounds are inclusive.
                    double etValueDouble = Double.valueOf(etValueStr);
                    if (etValueDouble > model.doubleModel.maxValue || etValueDouble < model.doubleModel.minValue) {
                        editText.setError(context.getString(R.string.double_inputfiled_minmax) + model.doubleModel.minValue + "-" + model.doubleModel.maxValue);
                    }
                } catch (NumberFormatException e) {
                    // The toast is shown on every change that does not parse, so it can appear
                    // once per keystroke.
                    Toast.makeText(context, context.getString(R.string.double_inputfiled_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void updateValue(HashMap<String, uSDKDeviceAttribute> mAttrMap) {

        if (mAttrMap != null){
            uSDKDeviceAttribute attribute = mAttrMap.get(sendCmdName);
            if (attribute != null) {
                if (attribute.getValue() != null) {
                    // setText fires the TextWatcher, so a reported value outside the range is
                    // flagged in the same way as typed input.
                    mEtValues.setText(attribute.getValue());
                }
            }
        }
    }

    /**
     * The value comes from the field itself, so it includes any edits made after the last report.
     */
    public String getSendCmdValue() {
        return mEtValues.getText().toString();
    }
}

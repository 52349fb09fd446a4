/*
 * Row for a command whose value is typed in. The keyboard type follows the command's subType.
 * Device values are turned into display form by Utils.parseInputCommandValue, and typed text is
 * turned back into send form by the same call. Empty input and rejected values produce toasts
 * instead of a send.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.TransferType;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.NullCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ContextHelper;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

public class CommandInputItemView extends CommandBaseView implements View.OnClickListener {
    private TextView mTvKey;
    private EditText mEtValues;
    private Button mBtnSend;

    public CommandInputItemView(Context context, SingleCmd cmd) {
        super(context, cmd);
    }

    @Override
    public void initView() {
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.item_command_input, this);

        TextView tv_type = (TextView) parent.findViewById(R.id.tv_type);
        // Shows the raw subType number as text.
        tv_type.setText(mCmd.subType + "");
        mTvKey = (TextView) parent.findViewById(R.id.tv_key);
        mTvKey.setText(getDescription());

        mEtValues = (EditText) parent.findViewById(R.id.et_values);
        int inputType = mCmd.subType;
        // Int gives a signed number keyboard and double a decimal one; any other subType keeps the
        // layout's own input type.
        if (Const.ATTR_TYPE_INT == inputType) {
            mEtValues.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        } else if (Const.ATTR_TYPE_DOUBLE == inputType) {
            mEtValues.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }

        mBtnSend = (Button) parent.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void changeStatus(uSDKDeviceAttribute attribute) {
        if (attribute == null || !getCommandName().equals(attribute.getName()))
            return;
        String val = attribute.getValue();
        // Needs setCommandSender to have been called first, since the conversion reads isSTDDevice
        // from the sender.
        mEtValues.setText(Utils.parseInputCommandValue(mSender.isSTDDevice(), mCmd, val, TransferType.TO_PRINT_VAL));
    }

    @Override
    public String getCommandValue() {
        String val = mEtValues.getText().toString();
        // Empty text fails before conversion, so the converter never receives an empty string.
        if (TextUtils.isEmpty(val)) {
            throw new NullCommandValueException();
        }

        // Same converter as changeStatus but in the send direction; whatever it throws reaches
        // onClick.
        return Utils.parseInputCommandValue(mSender.isSTDDevice(), mCmd, val, TransferType.TO_SEND_VAL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Both exceptions extend IllegalArgumentException without extending each other, so
                // the catch order doesn't matter; any other IllegalArgumentException is not caught
                // here. The toasts say the value is out of range and ask for a value.
                try {
                    sendCommand(mCmd.key, getCommandValue());
                } catch (InvalidCommandValueException e) {
                    e.printStackTrace();
                    ContextHelper.getSingleInstance().makeToast("设定的值超出了范围");
                } catch (NullCommandValueException e) {
                    e.printStackTrace();
                    ContextHelper.getSingleInstance().makeToast("请输入要设置的值");
                }
                break;
        }
    }
}

/*
 * Builds a time or date row for a standard-model property and reuses CommandTimeItemView.Fields
 * for the number fields, ranges and padding. A shared TextWatcher rebuilds sendCmdValue after
 * every edit. updateValue overwrites both the fields and sendCmdValue from device reports on the
 * UI thread. Sending is left to the CmdSender set as the button's listener. The button's tag lets
 * that listener reach this view, whose public sendCmdName and sendCmdValue hold the name and value
 * to send.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.NullCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.CommandTimeItemView;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.CmdSender;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.PropertyModel;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.HashMap;

/**
 * 设备属性全部是String类型
 * Time or date property in two or three number fields, by type: stringHM HH:MM, stringHMS
 * HH:MM:SS, stringMS MM:SS, stringYMD YYYY-MM-DD. sendCmdValue follows every edit and every
 * report.
 */

public class StandCommandTimeItemView extends LinearLayout {
    Context context;
    PropertyModel model;
    CmdSender cmdSender;
    private CommandTimeItemView.Fields mFields;
    /**
     * The last reported value, read later by the posted Runnable; each new report overwrites it
     * before the fill runs.
     */
    private String reportValue;

    public String sendCmdName;
    /**
     * null until every field holds a valid value or a report arrives, and null again whenever an
     * edit leaves a field empty or out of range.
     */
    public String sendCmdValue;

    public StandCommandTimeItemView(Context context, CmdSender cmdSender, PropertyModel model) {
        super(context);
        this.model = model;
        this.context = context;
        this.cmdSender = cmdSender;
        // model, context and cmdSender are assigned first because initView reads all three.
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_command_time, this);

        String format;
        // Any type other than the three named ones, stringHM included, gets the HH:MM layout.
        if (model.type.equals("stringHMS")) {
            format = "HH:MM:SS";
        } else if (model.type.equals("stringYMD")) {
            format = "YYYY-MM-DD";
        } else if (model.type.equals("stringMS")) {
            format = "MM:SS";
        } else {
            // stringHM
            format = "HH:MM";
        }

        TextView type = (TextView) contentView.findViewById(R.id.tv_type);
        String value = format;
        if (!TextUtils.isEmpty(model.singleVariants)) {
            value = value + "\n" + model.singleVariants;
        }
        type.setText(value);

        ((TextView) contentView.findViewById(R.id.tv_key)).setText(model.name + "\n" + model.description);
        sendCmdName = model.name;

        mFields = new CommandTimeItemView.Fields(contentView, format);
        // One watcher serves every field, since each change rebuilds the whole value from all
        // fields.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A half-typed value, such as an hour of 25 or an empty minute, sets sendCmdValue
                // back to null.
                sendCmdValue = buildValue();
            }
        };
        for (EditText part : mFields.parts) {
            part.addTextChangedListener(watcher);
        }

        Button btnSend = (Button) contentView.findViewById(R.id.btn_send);
        // A read-only property gets no send button, and its fields can't take focus.
        if (!model.writable) {
            btnSend.setVisibility(INVISIBLE);
            setPartsFocusable(false);
        } else {
            // Write type G hides the send button but keeps the fields editable.
            if ("G".equals(model.writeType)) {
                btnSend.setVisibility(INVISIBLE);
            }
        }
        // A group attribute is sent with the group, so its fields stay editable even when
        // read-only.
        if (model.isGroupCmdAttr) {
            // This block comes after the writable checks, so for a group attribute it overrides
            // the focus lock set above.
            btnSend.setVisibility(INVISIBLE);
            setPartsFocusable(true);
        }

        // The click listener gets this view back through the button tag.
        btnSend.setTag(this);
        // Without a sender the button is still tagged, but tapping it does nothing.
        if (cmdSender != null) {
            btnSend.setOnClickListener(cmdSender);
        }
    }

    private void setPartsFocusable(boolean focusable) {
        for (EditText part : mFields.parts) {
            part.setFocusable(focusable);
            part.setFocusableInTouchMode(focusable);
        }
    }

    /** The zero-padded value of the fields, or null while a field is empty or out of range. */
    private String buildValue() {
        try {
            return mFields.value();
        } catch (NullCommandValueException | InvalidCommandValueException e) {
            return null;
        }
    }

    /**
     * The reported value fills the fields, on the UI thread. It is then kept as sendCmdValue as
     * reported, even if the user never edits the fields.
     */
    public void updateValue(HashMap<String, uSDKDeviceAttribute> mAttrMap) {
        if (mAttrMap != null) {
            // Looked up by model.name; a report without this property, or with a null value,
            // changes nothing.
            uSDKDeviceAttribute attribute = mAttrMap.get(sendCmdName);
            if (attribute != null && attribute.getValue() != null) {
                reportValue = attribute.getValue();
                post(new Runnable() {
                    @Override
                    public void run() {
                        mFields.fill(reportValue);
                        // Runs after fill, whose setText calls fire the watcher. This line then
                        // replaces the rebuilt value with the raw report, so 8:30 stays 8:30
                        // rather than 08:30, and a report that fill rejected for its part count is
                        // still kept.
                        sendCmdValue = reportValue;
                    }
                });
            }
        }
    }
}

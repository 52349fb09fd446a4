package com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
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
    private TextView mTvKey;
    private EditText[] mEtParts;
    private Button mBtnSend;
    PropertyModel model;
    CmdSender cmdSender;
    private int mPartCount;
    private String mSeparator;
    private int[] mMin;
    private int[] mMax;
    private int[] mWidth;
    private String reportValue;

    public String sendCmdName;
    public String sendCmdValue;

    public StandCommandTimeItemView(Context context, CmdSender cmdSender, PropertyModel model) {
        super(context);
        this.model = model;
        this.context = context;
        this.cmdSender = cmdSender;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_stand_command_time, this);

        String[] hints;
        String format;
        if (model.type.equals("stringHMS")) {
            mPartCount = 3;
            mSeparator = ":";
            mMin = new int[]{0, 0, 0};
            mMax = new int[]{23, 59, 59};
            mWidth = new int[]{2, 2, 2};
            hints = new String[]{"时", "分", "秒"};
            format = "HH:MM:SS";
        } else if (model.type.equals("stringYMD")) {
            mPartCount = 3;
            mSeparator = "-";
            mMin = new int[]{1900, 1, 1};
            mMax = new int[]{2099, 12, 31};
            mWidth = new int[]{4, 2, 2};
            hints = new String[]{"年", "月", "日"};
            format = "YYYY-MM-DD";
        } else if (model.type.equals("stringMS")) {
            mPartCount = 2;
            mSeparator = ":";
            mMin = new int[]{0, 0};
            mMax = new int[]{59, 59};
            mWidth = new int[]{2, 2};
            hints = new String[]{"分", "秒"};
            format = "MM:SS";
        } else {
            // stringHM
            mPartCount = 2;
            mSeparator = ":";
            mMin = new int[]{0, 0};
            mMax = new int[]{23, 59};
            mWidth = new int[]{2, 2};
            hints = new String[]{"时", "分"};
            format = "HH:MM";
        }

        TextView type = (TextView) contentView.findViewById(R.id.tv_type);
        String value = format;
        if (!TextUtils.isEmpty(model.singleVariants)) {
            value = value + "\n" + model.singleVariants;
        }
        type.setText(value);

        mTvKey = (TextView) contentView.findViewById(R.id.tv_key);
        mTvKey.setText(model.name + "\n" + model.description);
        sendCmdName = model.name;

        mEtParts = new EditText[]{
                (EditText) contentView.findViewById(R.id.et_time_first),
                (EditText) contentView.findViewById(R.id.et_time_second),
                (EditText) contentView.findViewById(R.id.et_time_third)};
        ((TextView) contentView.findViewById(R.id.tv_time_separator_first)).setText(mSeparator);
        ((TextView) contentView.findViewById(R.id.tv_time_separator_second)).setText(mSeparator);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendCmdValue = buildValue();
            }
        };
        for (int i = 0; i < mPartCount; i++) {
            mEtParts[i].setHint(hints[i]);
            mEtParts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(mWidth[i])});
            mEtParts[i].addTextChangedListener(watcher);
        }
        if (mPartCount == 2) {
            contentView.findViewById(R.id.tv_time_separator_second).setVisibility(GONE);
            mEtParts[2].setVisibility(GONE);
        }

        mBtnSend = (Button) contentView.findViewById(R.id.btn_send);
        if (!model.writable) {
            mBtnSend.setVisibility(INVISIBLE);
            setPartsFocusable(false);
        } else {
            if ("G".equals(model.writeType)) {
                mBtnSend.setVisibility(INVISIBLE);
            }
        }
        // A group attribute is sent with the group, so its fields stay editable even when
        // read-only.
        if (model.isGroupCmdAttr) {
            mBtnSend.setVisibility(INVISIBLE);
            setPartsFocusable(true);
        }

        // The click listener gets this view back through the button tag.
        mBtnSend.setTag(this);
        if (cmdSender != null) {
            mBtnSend.setOnClickListener(cmdSender);
        }
    }

    private void setPartsFocusable(boolean focusable) {
        for (int i = 0; i < mPartCount; i++) {
            mEtParts[i].setFocusable(focusable);
            mEtParts[i].setFocusableInTouchMode(focusable);
        }
    }

    /**
     * The zero-padded value of the fields, or null while a field is empty or out of range (the
     * field then shows an error).
     */
    private String buildValue() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < mPartCount; i++) {
            String text = mEtParts[i].getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            int part;
            try {
                part = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return null;
            }
            if (part < mMin[i] || part > mMax[i]) {
                mEtParts[i].setError(mMin[i] + "-" + mMax[i]);
                return null;
            }
            if (i > 0) {
                value.append(mSeparator);
            }
            value.append(String.format("%0" + mWidth[i] + "d", part));
        }
        return value.toString();
    }

    /**
     * The reported value is split at every non-digit to fill the fields, on the UI thread. It is
     * then kept as sendCmdValue as reported, even if the user never edits the fields.
     */
    public void updateValue(HashMap<String, uSDKDeviceAttribute> mAttrMap) {
        if (mAttrMap != null) {
            uSDKDeviceAttribute attribute = mAttrMap.get(sendCmdName);
            if (attribute != null && attribute.getValue() != null) {
                reportValue = attribute.getValue();
                post(new Runnable() {
                    @Override
                    public void run() {
                        String[] parts = reportValue.trim().split("[^0-9]+");
                        if (parts.length == mPartCount) {
                            for (int i = 0; i < mPartCount; i++) {
                                mEtParts[i].setText(parts[i]);
                            }
                        }
                        sendCmdValue = reportValue;
                    }
                });
            }
        }
    }
}

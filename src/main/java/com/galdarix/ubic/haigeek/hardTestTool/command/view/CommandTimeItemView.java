package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.NullCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ContextHelper;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

/**
 * Time or date value in two or three number fields, by subType: 3 HH:MM, 4 HH:MM:SS,
 * 5 YYYY-MM-DD, 7 MM:SS. The value is sent zero-padded with those separators.
 */
public class CommandTimeItemView extends CommandBaseView implements View.OnClickListener {
    private TextView mTvKey;
    private EditText[] mEtParts;
    private Button mBtnSend;
    private int mPartCount;
    private String mSeparator;
    private int[] mMin;
    private int[] mMax;
    private int[] mWidth;

    public CommandTimeItemView(Context context, SingleCmd cmd) {
        super(context, cmd);
    }

    @Override
    public void initView() {
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.item_command_time, this);

        String[] hints;
        String format;
        switch (mCmd.subType) {
            case Const.ATTR_TYPE_HOUR_MIN_SEC:
                mPartCount = 3;
                mSeparator = ":";
                mMin = new int[]{0, 0, 0};
                mMax = new int[]{23, 59, 59};
                mWidth = new int[]{2, 2, 2};
                hints = new String[]{"时", "分", "秒"};
                format = "HH:MM:SS";
                break;
            case Const.ATTR_TYPE_YEAR_MONTH_DAY:
                mPartCount = 3;
                mSeparator = "-";
                mMin = new int[]{1900, 1, 1};
                mMax = new int[]{2099, 12, 31};
                mWidth = new int[]{4, 2, 2};
                hints = new String[]{"年", "月", "日"};
                format = "YYYY-MM-DD";
                break;
            case Const.ATTR_TYPE_MIN_SEC:
                mPartCount = 2;
                mSeparator = ":";
                mMin = new int[]{0, 0};
                mMax = new int[]{59, 59};
                mWidth = new int[]{2, 2};
                hints = new String[]{"分", "秒"};
                format = "MM:SS";
                break;
            default:
                // Const.ATTR_TYPE_HOUR_MIN
                mPartCount = 2;
                mSeparator = ":";
                mMin = new int[]{0, 0};
                mMax = new int[]{23, 59};
                mWidth = new int[]{2, 2};
                hints = new String[]{"时", "分"};
                format = "HH:MM";
                break;
        }

        TextView tv_type = (TextView) parent.findViewById(R.id.tv_type);
        tv_type.setText(mCmd.subType + "\n" + format);
        mTvKey = (TextView) parent.findViewById(R.id.tv_key);
        mTvKey.setText(getDescription());

        mEtParts = new EditText[]{
                (EditText) parent.findViewById(R.id.et_time_first),
                (EditText) parent.findViewById(R.id.et_time_second),
                (EditText) parent.findViewById(R.id.et_time_third)};
        ((TextView) parent.findViewById(R.id.tv_time_separator_first)).setText(mSeparator);
        ((TextView) parent.findViewById(R.id.tv_time_separator_second)).setText(mSeparator);
        for (int i = 0; i < mPartCount; i++) {
            mEtParts[i].setHint(hints[i]);
            mEtParts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(mWidth[i])});
        }
        if (mPartCount == 2) {
            parent.findViewById(R.id.tv_time_separator_second).setVisibility(GONE);
            mEtParts[2].setVisibility(GONE);
        }

        mBtnSend = (Button) parent.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
    }

    /**
     * The reported value is split at every non-digit, so "08:30", "8:30" and "2024-01-31" all fill
     * the fields. A value with another number of parts leaves them unchanged.
     */
    @Override
    public void changeStatus(uSDKDeviceAttribute attribute) {
        if (attribute == null || !getCommandName().equals(attribute.getName()))
            return;
        String val = attribute.getValue();
        if (TextUtils.isEmpty(val)) return;

        String[] parts = val.trim().split("[^0-9]+");
        if (parts.length != mPartCount) return;
        for (int i = 0; i < mPartCount; i++) {
            mEtParts[i].setText(parts[i]);
        }
    }

    @Override
    public String getCommandValue() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < mPartCount; i++) {
            String text = mEtParts[i].getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                throw new NullCommandValueException();
            }
            int part;
            try {
                part = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                throw new InvalidCommandValueException(text);
            }
            if (part < mMin[i] || part > mMax[i]) {
                throw new InvalidCommandValueException(text);
            }
            if (i > 0) {
                value.append(mSeparator);
            }
            value.append(String.format("%0" + mWidth[i] + "d", part));
        }
        return value.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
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

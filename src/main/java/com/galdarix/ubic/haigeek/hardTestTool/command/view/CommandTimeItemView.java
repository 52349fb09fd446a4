/*
 * Builds a command row whose two or three number fields hold a time or date. It fills the fields
 * from device attribute reports and, when the send button is tapped, sends their joined and
 * range-checked value. initView picks the format from subType and hands it to Fields, which owns
 * the field views and their ranges and widths. Fields does both the parsing of reports and the
 * building of the outgoing value. changeStatus and getCommandValue go through mFields, so they
 * work only after initView has run.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.NullCommandValueException;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ContextHelper;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.Arrays;

/**
 * Time or date value in two or three number fields, by subType: 3 HH:MM, 4 HH:MM:SS,
 * 5 YYYY-MM-DD, 7 MM:SS. The value is sent zero-padded with those separators.
 */
public class CommandTimeItemView extends CommandBaseView implements View.OnClickListener {
    /**
     * Created in initView; every later read or fill of the fields goes through it.
     */
    private Fields mFields;

    public CommandTimeItemView(Context context, SingleCmd cmd) {
        super(context, cmd);
    }

    @Override
    public void initView() {
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.item_command_time, this);

        String format;
        switch (mCmd.subType) {
            case Const.ATTR_TYPE_HOUR_MIN_SEC:
                format = "HH:MM:SS";
                break;
            case Const.ATTR_TYPE_YEAR_MONTH_DAY:
                format = "YYYY-MM-DD";
                break;
            case Const.ATTR_TYPE_MIN_SEC:
                format = "MM:SS";
                break;
            // Any subType other than the three named cases also gets the two-field HH:MM layout.
            default:
                // Const.ATTR_TYPE_HOUR_MIN
                format = "HH:MM";
                break;
        }

        TextView tv_type = (TextView) parent.findViewById(R.id.tv_type);
        // The label shows the raw subType on one line and the chosen format on the next.
        tv_type.setText(mCmd.subType + "\n" + format);
        ((TextView) parent.findViewById(R.id.tv_key)).setText(getDescription());
        mFields = new Fields(parent, format);
        parent.findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void changeStatus(uSDKDeviceAttribute attribute) {
        // A null report, or one for another attribute name, leaves the fields as they are.
        if (attribute == null || !getCommandName().equals(attribute.getName()))
            return;
        String val = attribute.getValue();
        // An empty reported value also leaves whatever the user typed in place.
        if (TextUtils.isEmpty(val)) return;
        mFields.fill(val);
    }

    @Override
    public String getCommandValue() {
        return mFields.value();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // getCommandValue throws before sendCommand runs when a field is empty or out of
                // range, so nothing is sent and a toast is shown instead.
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

    /**
     * The number fields of an item_command_time row for one format: HH:MM, HH:MM:SS, MM:SS or
     * YYYY-MM-DD. StandCommandTimeItemView uses them too.
     */
    public static class Fields {
        /**
         * Only the first min.length fields of the row, in screen order; public so
         * StandCommandTimeItemView can attach its own watchers.
         */
        public final EditText[] parts;
        private final String separator;
        /**
         * Inclusive bounds per field; the length of min decides whether two or three fields are
         * used.
         */
        private final int[] min;
        private final int[] max;

        /**
         * Any format string not matched below is handled as HH:MM.
         */
        public Fields(View row, String format) {
            String hints;
            if (format.equals("HH:MM:SS")) {
                min = new int[]{0, 0, 0};
                max = new int[]{23, 59, 59};
                hints = "时分秒";
            } else if (format.equals("YYYY-MM-DD")) {
                min = new int[]{1900, 1, 1};
                max = new int[]{2099, 12, 31};
                hints = "年月日";
            } else if (format.equals("MM:SS")) {
                min = new int[]{0, 0};
                max = new int[]{59, 59};
                hints = "分秒";
            } else {
                min = new int[]{0, 0};
                max = new int[]{23, 59};
                hints = "时分";
            }
            // Only the date format joins with a dash; every time format uses a colon.
            separator = format.contains("-") ? "-" : ":";
            ((TextView) row.findViewById(R.id.tv_time_separator_first)).setText(separator);
            ((TextView) row.findViewById(R.id.tv_time_separator_second)).setText(separator);
            EditText[] all = {
                    (EditText) row.findViewById(R.id.et_time_first),
                    (EditText) row.findViewById(R.id.et_time_second),
                    (EditText) row.findViewById(R.id.et_time_third)};
            // Keeps the first two or three fields; for a two-field format the third EditText stays
            // in the row and is hidden below.
            parts = Arrays.copyOf(all, min.length);
            for (int i = 0; i < parts.length; i++) {
                // hints holds one character per field in field order, so its length must be at
                // least the number of fields.
                parts[i].setHint(hints.substring(i, i + 1));
                // Typing stops at the field's width, so a year takes at most four digits and the
                // other parts take at most two.
                parts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(width(i))});
            }
            if (parts.length == 2) {
                row.findViewById(R.id.tv_time_separator_second).setVisibility(GONE);
                all[2].setVisibility(GONE);
            }
        }

        /** A field is as wide as its largest value: 4 digits for the year, else 2. */
        private int width(int i) {
            return String.valueOf(max[i]).length();
        }

        /**
         * The value is split at every non-digit, so "08:30", "8:30" and "2024-01-31" all fill
         * the fields. A value with another number of parts leaves them unchanged.
         */
        public void fill(String value) {
            // Trailing separators give no extra part, but a leading non-digit gives an empty first
            // part: "T08:30" splits into "", "08", "30", three parts for two fields, so nothing
            // changes.
            String[] split = value.trim().split("[^0-9]+");
            if (split.length == parts.length) {
                for (int i = 0; i < parts.length; i++) {
                    // Text is set as split, with no padding or range check; value() checks and
                    // pads it later.
                    parts[i].setText(split[i]);
                }
            }
        }

        /**
         * The zero-padded value of the fields; NullCommandValueException while a field is empty,
         * InvalidCommandValueException when one is not a number in its range.
         */
        public String value() {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                String text = parts[i].getText().toString().trim();
                // Fields are checked in order, so the first empty or bad field decides which
                // exception is thrown.
                if (TextUtils.isEmpty(text)) {
                    throw new NullCommandValueException();
                }
                int part;
                try {
                    part = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    throw new InvalidCommandValueException(text);
                }
                // Bounds are inclusive: in YYYY-MM-DD a year of 1899 or a month of 13 is rejected,
                // while 1900 and 12 pass.
                if (part < min[i] || part > max[i]) {
                    throw new InvalidCommandValueException(text);
                }
                // Each part is zero-padded to its field width and joined with the separator: 8 and
                // 5 in HH:MM give 08:05, and 2024, 1 and 31 give 2024-01-31.
                value.append(i > 0 ? separator : "").append(String.format("%0" + width(i) + "d", part));
            }
            return value.toString();
        }
    }
}

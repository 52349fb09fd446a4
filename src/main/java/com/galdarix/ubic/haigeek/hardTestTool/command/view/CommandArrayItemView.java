/*
 * Row for a command whose value is chosen from a fixed list. The spinner shows each Value's key in
 * array order, so a spinner position equals an index into mCmd.values. Device updates move the
 * selection to the matching key, and Send sends the selected key under the command's key.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.Value;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Converter;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ListUtil;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.Arrays;

public class CommandArrayItemView extends CommandBaseView implements View.OnClickListener {
    private TextView mTvKey;
    private Button mBtnSend;
    private Spinner mSpnValues;

    /**
     * Shared by all instances; it maps an option to the key that is shown in the spinner and sent
     * to the device.
     */
    private static Converter<Value, String> value2StringConverter = new Converter<Value, String>() {
        @Override
        public String transform(Value input) {
            return input.key;
        }
    };

    public CommandArrayItemView(Context context, SingleCmd cmd) {
        super(context, cmd);
    }

    @Override
    public void initView() {
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.item_command_array, this);

        mTvKey = (TextView) parent.findViewById(R.id.tv_key);
        mTvKey.setText(getDescription());

        mSpnValues = (Spinner) parent.findViewById(R.id.spn_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        // Requires a non-null values array; order is kept, so spinner position i holds
        // values[i].key.
        adapter.addAll(ListUtil.transform(Arrays.asList(mCmd.values), value2StringConverter));
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mSpnValues.setAdapter(adapter);

        mBtnSend = (Button) parent.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void changeStatus(uSDKDeviceAttribute attribute) {
        if (attribute == null || !getCommandName().equals(attribute.getName())) return;

        String val = attribute.getValue();

        if (val == null) return;

        // The first match wins: for example, keys {"0","1","2"} and value "1" select position 1,
        // while a value that matches no key leaves the selection unchanged.
        for (int i = 0; i < mCmd.values.length; i++) {
            if (val.equals(mCmd.values[i].key)) {
                mSpnValues.setSelection(i);
                mTvKey.setText(getDescription());
                break;
            }
        }
    }

    @Override
    public String getCommandValue() {
        // Indexes by spinner position, which works only while the adapter order matches
        // mCmd.values; it needs at least one value so that there is a selection.
        return mCmd.values[mSpnValues.getSelectedItemPosition()].key;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendCommand(mCmd.key, getCommandValue());
                break;
        }
    }
}

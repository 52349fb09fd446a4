/*
 * Display-only row: it shows the command's description and key, ignores device updates and has no
 * value, so getCommandValue returns null and callers must handle that.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

public class CommandOtherView extends CommandBaseView {
    public CommandOtherView(Context context, SingleCmd cmd) {
        super(context, cmd);
    }

    @Override
    public void initView() {
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.item_command_other, this);
        TextView tv = (TextView) parent.findViewById(R.id.tv_key);
        tv.setText(getDescription());
    }

    @Override
    public void changeStatus(uSDKDeviceAttribute attribute) {

    }

    @Override
    public String getCommandValue() {
        // Null, not empty, marks that this row has nothing to send.
        return null;
    }
}

/*
 * Row for a command sent without any value choice: clicking Send sends the command key as both
 * name and value. In a group the button is hidden, and device updates change nothing.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

public class CommandButtonItemView extends CommandBaseView implements View.OnClickListener {
  private TextView mTvKey;
  private Button mBtnSend;
  private boolean isGroupCmd;

  public CommandButtonItemView(Context context,boolean isGroupCmd, SingleCmd cmd) {
    super(context, cmd);
    this.isGroupCmd = isGroupCmd;
    // initView() runs inside super() before isGroupCmd is assigned
    if(isGroupCmd) {
      // INVISIBLE hides the button and stops its clicks while keeping its space in the layout.
      mBtnSend.setVisibility(INVISIBLE);
    }
  }

  @Override
  public void initView() {
    View parent = LayoutInflater.from(getContext()).inflate(R.layout.item_command_button, this);

    mTvKey = (TextView) parent.findViewById(R.id.tv_key);
    mTvKey.setText(getDescription());

    mBtnSend = (Button) parent.findViewById(R.id.btn_send);
    if(isGroupCmd) {
      mBtnSend.setVisibility(INVISIBLE);
    }
    mBtnSend.setOnClickListener(this);
  }

  @Override
  public void changeStatus(uSDKDeviceAttribute attribute) {
    // A button shows no state, so every update ends with no effect, whether or not the name
    // matches.
    if (attribute == null || !getCommandName().equals(attribute.getName()))
      return;


  }

  @Override
  public String getCommandValue() {
    return getCommandName();
  }

  @Override
  public void onClick(View v) {
    sendCommand(mCmd.key, getCommandValue());
  }
}

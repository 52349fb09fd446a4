/*
 * Row that toggles between the two attributes of mCmd.exclusiveAttr, which must be non-null: each
 * click flips isClicked, refreshes the label and sends the newly current attribute. When that
 * value is the infrared study code, a wait dialog opens and a receiver for
 * "intent_refresh_ir_data" is registered. The broadcast data then replaces the wait dialog with a
 * confirm dialog whose OK unregisters the receiver and sends the data under Const.IR_ATTR_KEY.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.Attribute;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

public class CommandSwitchItemView extends CommandBaseView {
    private TextView tv_name;
    private View mView;
    boolean isClicked;
    /**
     * Cleared by disableSendFunction; toggling still updates the label but sends nothing.
     */
    private boolean ifSendCommand = true;

    private Button mSwitch;

    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    private String irData;
    private BroadcastReceiver mRefreshIrReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the wait dialog before showing the received data, and nulls it so that a
            // later showWaitDialog starts fresh.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
            // Read from the "data_intent" string extra; it is null when the extra is absent.
            final String ir = intent.getStringExtra("data_intent");
            showSendDialog(ir);
        }
    };
    private boolean isRegister;
    boolean isGroupCmd;
    public CommandSwitchItemView(Context context,boolean isGroupCmd, SingleCmd cmd) {
        super(context, cmd);
        this.isGroupCmd = isGroupCmd;
        // initView already ran from super() with isGroupCmd still false; calling it again applies
        // the group label.
        initView();
    }

    @Override
    public void initView() {
        // Runs twice (see the constructor): without this a second, unwired copy of the row is added.
        removeAllViews();
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_command_switch, this);
        mSwitch = (Button) mView.findViewById(R.id.switch_com);
        if(isGroupCmd){
            mSwitch.setText("切换");
        }
        mSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClicked) {
                    isClicked = false;
                } else {
                    isClicked = true;
                }
                updateState();
            }
        });
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_name.setText(getDescription());
    }

    @Override
    public void changeStatus(uSDKDeviceAttribute attribute) {
        if (attribute == null || attribute.getName().equals(getCommandName()))
            return;
    }

    @Override
    protected String getDescription() {
        return String.format("%s\n%s", getSwitchDescription(), getCommandName());
    }

    private String getSwitchDescription() {
        // The label names the opposite of getCmd. With isClicked false it shows the positive desc
        // while the negative attribute is current, so it names what the next click will send.
        return (!isClicked ? mCmd.exclusiveAttr.getPositive() : mCmd.exclusiveAttr.getNegative()).desc;
    }

    private Attribute getCmd() {
        return isClicked ? mCmd.exclusiveAttr.getPositive() : mCmd.exclusiveAttr.getNegative();
    }

    @Override
    public String getCommandValue() {
        // CAE-type attributes send their value field and other types send their key; for example,
        // a non-CAE attribute sends its key as both name and value.
        return getCmd().type == Const.ATTR_TYPE_CAE ? getCmd().value : getCommandName();
    }

    @Override
    public String getCommandName() {
        // Overrides the base so that name, value and label all follow the current attribute rather
        // than mCmd.key.
        return getCmd().key;
    }

    private void updateState() {
        tv_name.setText(getDescription());
        // The dialog and receiver are set up before the send, so a reply broadcast that follows
        // the send is caught; this also happens when sending is disabled.
        if (STUDY_IR.equals(getCommandValue())) {
            showWaitDialog();
        }
        if (ifSendCommand)
            sendCommand(getCommandName(), getCommandValue());
    }

    private void showWaitDialog() {
        // Cancels any earlier wait dialog so that only one is open.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在学习红外数据");
        // Not cancelable, so only Cancel closes it, and Cancel also unregisters the receiver.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unRegister();
                progressDialog.cancel();
            }
        });
        progressDialog.show();
        register();
    }

    private void register() {
        // isRegister keeps register and unregister paired; unregistering a receiver that isn't
        // registered would throw.
        if (!isRegister) {
            IntentFilter filter = new IntentFilter("intent_refresh_ir_data");
            // From API 33 a runtime receiver can take an export flag; RECEIVER_NOT_EXPORTED stops
            // other apps from delivering this action to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(mRefreshIrReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mRefreshIrReceiver, filter);
            }
            isRegister = true;
            Log.d("ir", "registerReceiver");
        }
    }

    private void unRegister() {
        if (isRegister) {
            getContext().unregisterReceiver(mRefreshIrReceiver);
            isRegister = false;
            Log.d("ir", "unregisterReceiver");
        }
    }

    private void showSendDialog(final String ir) {
        String msg = String.format("收到红外信号：\n %s", ir);
        // A later broadcast while the dialog is open updates its text, and OK sends the latest ir.
        irData = ir;
        if (null != dialog && dialog.isShowing()) {
            dialog.setMessage(msg);
            return;
        }
        dialog = new AlertDialog.Builder(getContext()).setTitle("红外信息").setMessage(msg)
                .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unregisters first, so later infrared broadcasts are ignored until the
                        // next study.
                        unRegister();
                        sendCommand(Const.IR_ATTR_KEY, irData);
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void disableSendFunction() {
        // Unlike the base version, the switch stays visible and clickable; only the sends stop.
        ifSendCommand = false;
    }
}

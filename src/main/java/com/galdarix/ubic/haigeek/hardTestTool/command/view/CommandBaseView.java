/*
 * Base row for one SingleCmd in a command list: subclasses build their widgets in initView, show
 * device updates in changeStatus and supply the value to send in getCommandValue. Sends go through
 * the ISendCommand given to setCommandSender, wrapped as a CompatArgument of command name and
 * value. The class also holds an infrared study dialog, opened through its handler, whose OK
 * button sends either the studied result or the stop code.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.galdarix.ubic.haigeek.hardTestTool.BaseExeActivity;
import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.command.CompatArgument;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

public abstract class CommandBaseView extends LinearLayout {
    protected SingleCmd mCmd;
    protected BaseExeActivity.ISendCommand mSender;

    private Dialog irDialog;
    private boolean isIrStudied;
    private String irContent;
    /**
     * Command strings for the infrared study flow; subclasses compare command values with
     * STUDY_IR.
     */
    protected static final String STUDY_IR = "20w00i";
    private static final String STOP_STUDY_IR = "20w00j";
    private static final String SEND_IR = "60w0ZT";

    public CommandBaseView(Context context, SingleCmd cmd) {
        super(context);
        mCmd = cmd;
        // Runs inside the base constructor, so subclass field initializers and subclass
        // constructor code have not yet run while initView executes.
        initView();
    }

    public abstract void initView();

    protected String getDescription() {
        // Two lines, desc then key: for example, desc "Power" and key "onOff" give "Power\nonOff".
        return String.format("%s\n%s", mCmd.desc, mCmd.key);
    }

    public void disableSendFunction() {
        View btnSend = findViewById(R.id.btn_send);
        if (btnSend != null) {
            btnSend.setVisibility(GONE);
        }
    }

    public void sendCommand(String cmd, String value) {
        // Until setCommandSender is called, commands are only logged and dropped.
        if (mSender != null) {
            mSender.onCommandSend(new CompatArgument(cmd, value));
        } else {
            Log.v("#", "ISendCommand is null");
        }
    }

    public abstract void changeStatus(uSDKDeviceAttribute attribute);

    public abstract String getCommandValue() throws InvalidCommandValueException;

    public String getCommandName() {
        return mCmd.key;
    }


    /**
     * Resets study state, so OK sends the stop code unless changeIrDialog delivers a result first.
     */
    private void showIrStudyDialog(String mac) {
        isIrStudied = false;
        irContent = "";
        irDialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.lr_dialog_title))
                .setMessage(getContext().getString(R.string.lr_dialog_studying))
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isIrStudied) {

                            sendCommand(SEND_IR, irContent);
                        } else {
                            sendCommand(STOP_STUDY_IR, STOP_STUDY_IR);
                        }
                        irDialog.dismiss();

                    }
                }).show();
        // Set after show(); touching outside no longer dismisses the dialog, and OK sends one of
        // the two codes before dismissing it.
        irDialog.setCanceledOnTouchOutside(false);
    }

    public void changeIrDialog(String msg) {
        // Ignored unless the study dialog is showing; the stored msg becomes the value that OK
        // sends with SEND_IR.
        if (irDialog != null && irDialog.isShowing()) {
            irDialog.setTitle(R.string.lr_dialog_studyFinish);
            ((AlertDialog) irDialog).setMessage(msg);
            irContent = msg;
            isIrStudied = true;
        }
    }


    public void setCommandSender(BaseExeActivity.ISendCommand sender) {
        mSender = sender;
    }

    /**
     * Bound to the looper of the thread that builds the view; what 1 opens the study dialog with
     * msg.obj as a string, which must be non-null, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    showIrStudyDialog(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

    };
}

/*
 * Full-screen, non-cancelable dialog that asks for the password of a network whose name is fixed
 * at construction and shown as a caption. Confirm closes the dialog, then sends message 1 to the
 * caller's Handler with a TempObj carrying the typed password and that name. Cancel only closes
 * the dialog and sends nothing, so the handler hears about a confirm but never about a cancel.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.utis.TempObj;

public class WifiConnectDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;

    Button sureBtn;

    Handler handler;

    private EditText pwdEdt;

    /**
     * The network name passed in. It is shown but cannot be edited, and it is the value sent back
     * in the message.
     */
    String ssid;

    public WifiConnectDialog(Activity context, Handler handler, String ssid) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        this.handler = handler;
        this.ssid = ssid;

        setContentView(R.layout.dialog_connect_wifi);
        setProperty();
        setCancelable(false);


        TextView wifiName = (TextView) findViewById(R.id.wifiName_dialog);
        wifiName.setText("WIFI : " + ssid);


        sureBtn = (Button) findViewById(R.id.sureBtn_dialog);
        pwdEdt = (EditText) findViewById(R.id.pwdEdt_dialog);
        sureBtn.setOnClickListener(this);
        findViewById(R.id.cancelBtn_dialog).setOnClickListener(this);
    }

    public void close() {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WifiConnectDialog.this.isShowing()) {
                        WifiConnectDialog.this.dismiss();
                    }
                }
            });
        }
    }

    private void setProperty() {
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        p.height = d.getHeight();   //高度设置为屏幕高度
        p.width = d.getWidth();    //宽度设置为屏幕宽度

        window.setAttributes(p);     //设置生效
    }

    @Override
    public void onClick(View v) {
        // close() runs first here, but the EditText keeps its text after the dialog is dismissed,
        // so the password read below is still what was typed.
        if (v.getId() == R.id.sureBtn_dialog) {
            close();
            TempObj obj = new TempObj();
            // The password is taken as typed, without trimming; an empty field yields an empty
            // string.
            obj.pwd = pwdEdt.getText().toString();
            obj.ssid = ssid;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = obj;
            handler.sendMessage(msg);
        } else if (v.getId() == R.id.cancelBtn_dialog) {
            close();
        }

    }
}

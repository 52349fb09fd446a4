/*
 * Full-screen, non-cancelable dialog that asks for a network name and a password and reports the
 * user's choice to the caller's Handler. Confirm sends message 2 carrying both strings in a
 * TempObj, and cancel sends message 4 with no payload. Each button first sends its message and
 * then calls close(), so the handler gets the result even when the activity is finishing and the
 * dialog is left on screen.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.utis.TempObj;

public class BleConnectDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;

    Button sureBtn;

    /**
     * Receives the result messages. It must be non-null, because onClick sends to it without a
     * check.
     */
    Handler handler;

    private EditText pwdEdt;
    private EditText ssidEdt;


    String ssid;

    public BleConnectDialog(Activity context, Handler handler) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        this.handler = handler;

        setContentView(R.layout.dialog_connect_ble);
        setProperty();
        setCancelable(false);

        sureBtn = (Button) findViewById(R.id.sureBtn_dialog);
        pwdEdt = (EditText) findViewById(R.id.pwdEdt_dialog);
        ssidEdt = (EditText) findViewById(R.id.wifiName_dialog);

        sureBtn.setOnClickListener(this);
        findViewById(R.id.cancelBtn_dialog).setOnClickListener(this);
    }

    /**
     * Prefills the name field. A null or empty value is ignored, so any text already in the field
     * stays.
     */
    public void setSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            this.ssidEdt.setText(ssid);
        }
    }

    /**
     * Dismisses the dialog on the UI thread; runOnUiThread runs the code at once when already on
     * that thread. Nothing happens while the activity is finishing, and the isShowing check makes
     * repeated calls harmless.
     */
    public void close() {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BleConnectDialog.this.isShowing()) {
                        BleConnectDialog.this.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Stretches the dialog window to the default display's width and height, so the layout can
     * cover the whole screen.
     */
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
        if (v.getId() == R.id.sureBtn_dialog) {
            TempObj obj = new TempObj();
            // Sent as typed: network names and passwords may contain spaces.
            obj.pwd = pwdEdt.getText().toString();
            obj.ssid = ssidEdt.getText().toString();
            Message msg = new Message();
            // Code 2 means connect with the entered values; the cancel branch uses 4.
            msg.what = 2;
            msg.obj = obj;
            handler.sendMessage(msg);
            close();
        } else if (v.getId() == R.id.cancelBtn_dialog) {
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
            close();
        }

    }
}

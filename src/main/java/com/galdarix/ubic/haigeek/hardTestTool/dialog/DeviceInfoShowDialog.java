/*
 * Full-screen, non-cancelable dialog that reports the result of configuring a device. Given a
 * device, it fills the labels with the device type, the device id under the Mac caption, and the
 * IP. Given null, it retitles itself with the config-failed string and leaves the three labels
 * with their captions only. The type text depends on the UI language, checked through isZh(). The
 * only wired button closes the dialog through close(), and no result is sent back to the caller.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.Locale;

public class DeviceInfoShowDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;

    Button sureBtn;

    private EditText pwdEdt;

    uSDKDevice device;

    public DeviceInfoShowDialog(Activity context, uSDKDevice device) {
        super(context, R.style.dialog_normal);
        mActivity = context;

        setContentView(R.layout.dialog_showdevice);
        setProperty();
        setCancelable(false);
        this.device = device;

        TextView deviceType = (TextView) findViewById(R.id.deviceType_deviceInfo_dialog);
        TextView title = (TextView) findViewById(R.id.title_deviceInfo_dialog);

        sureBtn = (Button) findViewById(R.id.sureBtn_deviceInfo_dialog);
        sureBtn.setOnClickListener(this);


        TextView deviceID = (TextView) findViewById(R.id.deviceID_deviceInfo_dialog);
        TextView deviceIP = (TextView) findViewById(R.id.deviceIP_deviceInfo_dialog);

        String deviceTypeStr = context.getString(R.string.deviceType);
        String macAdd = context.getString(R.string.Mac);
        // A null device means configuration failed. This constructor branch is the only code in
        // the class that reads the device.
        if (device != null) {
            APPConstants.log("" + device.getType());
            // In a Chinese locale the type's getValue() text is shown. Otherwise the type object's
            // own string form from toString() is used.
            String type = device.getType().getValue();
            if (!isZh())
                type = device.getType() + "";
            deviceType.setText(deviceTypeStr + type);
            deviceID.setText(macAdd + ":" + device.getDeviceId());
            deviceIP.setText("IP:" + device.getIp());
        } else {
            title.setText(R.string.config_failed);
            deviceType.setText(deviceTypeStr);
            deviceID.setText(macAdd);
            deviceIP.setText("IP:");

        }


    }

    /**
     * Returns true when the configured locale's language code ends with "zh". For example, "zh"
     * gives true and "en" gives false.
     */
    private boolean isZh() {
        Locale locale = mActivity.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Uses the same dismissal rule as the other dialogs: skipped while the activity finishes, run
     * on the UI thread, and only while the dialog is still showing.
     */
    public void close() {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DeviceInfoShowDialog.this.isShowing()) {
                        DeviceInfoShowDialog.this.dismiss();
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


    /**
     * Only the confirm button is registered, so any click that reaches here simply closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        close();
    }
}

/*
 * Full-screen, non-cancelable dialog shown after a successful configuration that names the Wi-Fi
 * network passed in. It offers two choices: the sure button, relabelled with the hand_connect
 * string, and the cancel button, relabelled with the auto_connect string. It attaches no click
 * handling of its own, so the caller supplies both listeners and decides what each choice does.
 * The caller can dismiss it through close().
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;

public class SoftApConfigSuccessDialog extends Dialog {
    private Activity mActivity;

    Button sureBtn;

    Button cancelBtn;

    String ssid;

    public SoftApConfigSuccessDialog(Activity context, String ssid) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        this.ssid = ssid;
        setContentView(R.layout.dialog_softapconfig_success);
        setProperty();
        setCancelable(false);

        TextView wifiName = (TextView) findViewById(R.id.wifiName_softAP_dialog);
        TextView contentName = (TextView) findViewById(R.id.content_softAP_dialog);

        wifiName.setText(R.string.config_sucess);
        // The network name is appended directly after the localized prompt, so a null ssid shows
        // as "null".
        contentName.setText(mActivity.getString(R.string.is_connnect_wifi)+ssid);

        sureBtn = (Button) findViewById(R.id.sureBtn_softAP_dialog);
        sureBtn.setText(R.string.hand_connect);

        cancelBtn =  (Button) findViewById(R.id.cancelBtn_softAP_dialog);
        cancelBtn.setText(R.string.auto_connect);

    }

    /**
     * Until these setters are called, tapping the buttons does nothing.
     */
    public void setOnClickListener(View.OnClickListener listener){
        sureBtn.setOnClickListener(listener);
    }

    public void setCancelBtnOnClickListener(View.OnClickListener listener){
        cancelBtn.setOnClickListener(listener);
    }

    /**
     * Dismisses on the UI thread only if the activity is not finishing and the dialog is still
     * showing, so calling it twice or after a manual dismiss is harmless.
     */
    public void close() {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SoftApConfigSuccessDialog.this.isShowing()) {
                        SoftApConfigSuccessDialog.this.dismiss();
                    }
                }
            });
        }
    }


    private void setProperty() {
        Window window = getWindow();

        WindowManager.LayoutParams p = window.getAttributes();      //获取对话框当前的参数值

        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        p.height = d.getHeight();   //高度设置为屏幕高度
        p.width = d.getWidth();    //宽度设置为屏幕宽度

        window.setAttributes(p);     //设置生效

    }

}

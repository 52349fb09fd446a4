/*
 * Shows a full-screen, non-cancelable dialog with the develop-environment URL and a check box. The
 * box's state is loaded from, and saved back to, SharedPreferences through SharedPerUtils. Only
 * the sure button closes the dialog, and that is the one moment the check box is stored.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.SharedPerUtils;

/**
 * Explains the DNS setting the develop environment needs. Its check box is saved under
 * APPConstants.ISSAVEDNS; once checked, LoginActivity no longer shows it at start-up.
 */
public class DNSDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;

    CheckBox savedCheckBox;

    public DNSDialog(Activity context) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        setContentView(R.layout.dialog_dns);
        // Called after setContentView, so the window exists; it sizes the window to the display's
        // full width and height.
        setProperty();
        // The back key and outside taps don't close it, so the only way out goes through the save
        // in onClick.
        setCancelable(false);

        TextView urlText = (TextView) findViewById(R.id.tv_dns_url);
        urlText.setText(HttpClient.testUrl);

        savedCheckBox = (CheckBox) findViewById(R.id.cb_dns_saved);
        // Defaults to unchecked when nothing has been stored yet.
        savedCheckBox.setChecked((boolean) SharedPerUtils.get(mActivity, APPConstants.ISSAVEDNS, false));
        findViewById(R.id.btn_dns_sure).setOnClickListener(this);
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
        if (v.getId() == R.id.btn_dns_sure) {
            // Stored as a Boolean: LoginActivity casts the value read back to boolean.
            SharedPerUtils.save(mActivity, APPConstants.ISSAVEDNS, savedCheckBox.isChecked());
            dismiss();
        }
    }
}

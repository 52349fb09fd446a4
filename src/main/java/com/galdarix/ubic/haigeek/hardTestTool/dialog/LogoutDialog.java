/*
 * Full-screen confirm dialog for logging out. The cancel button closes it on its own. The sure
 * button runs whatever listener the caller passes to setOnClickListener, and until one is set,
 * tapping sure has no effect.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galdarix.ubic.haigeek.hardTestTool.R;

/**
 * Asks before logging out. The sure button gets the caller's listener, which must call close;
 * the cancel button closes the dialog by itself.
 */
public class LogoutDialog extends Dialog {
    private Activity mActivity;

    Button sureBtn;

    Button cancelBtn;

    public LogoutDialog(Activity context) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        setContentView(R.layout.dialog_logout);
        setProperty();
        // Only the buttons close it; the back key and outside taps do not.
        setCancelable(false);

        sureBtn = (Button) findViewById(R.id.btn_logout_sure);
        cancelBtn = (Button) findViewById(R.id.btn_logout_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Replaces any earlier listener on the sure button only; the cancel button keeps its own
     * handler.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        sureBtn.setOnClickListener(listener);
    }

    /**
     * Dismisses on the UI thread unless the activity is finishing. Repeated calls are harmless.
     */
    public void close() {
        // Skipped once the activity is finishing, so no dismissal is posted to a page that is
        // being torn down.
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread right before dismissing, so a close for a dialog
                    // that was never shown or is already gone does nothing.
                    if (LogoutDialog.this.isShowing()) {
                        LogoutDialog.this.dismiss();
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
}

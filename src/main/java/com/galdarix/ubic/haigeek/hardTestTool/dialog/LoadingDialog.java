/*
 * Full-screen modal dialog that shows one message while work runs. show sets the text, and close
 * dismisses the dialog from any thread. The activity is kept only to post the dismissal and to
 * skip it once the activity is finishing.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;

/**
 * Modal progress dialog with a message. Not cancelable: the caller closes it when the work ends.
 */
public class LoadingDialog extends Dialog {
    private Activity mActivity;

    TextView messageText;

    public LoadingDialog(Activity context) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        setContentView(R.layout.dialog_loading);
        setProperty();
        setCancelable(false);

        // Looked up after setContentView; show(String) writes into it.
        messageText = (TextView) findViewById(R.id.tv_loading_message);
    }

    /**
     * Shows the dialog with the given message. Must be called on the UI thread.
     */
    public void show(String message) {
        messageText.setText(message);
        show();
    }

    /**
     * Dismisses on the UI thread unless the activity is finishing, so it may be called from any
     * thread and more than once.
     */
    public void close() {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, so a second posted close finds the dialog gone and
                    // does nothing.
                    if (LoadingDialog.this.isShowing()) {
                        LoadingDialog.this.dismiss();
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

/*
 * Full-screen, non-cancelable dialog holding a single text button whose label and click handler
 * come from the caller through setText and setCancelBtnOnClickListener. It keeps no result and
 * sends no messages. Since the back key cannot cancel it, it goes away only when code outside this
 * class dismisses it.
 */
package com.galdarix.ubic.haigeek.hardTestTool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;

public class SmartConfigDialog extends Dialog {

    private Context mContext;

    private TextView button;

    public SmartConfigDialog(Context context) {
        super(context, R.style.dialog_normal);
        mContext = context;

        setContentView(R.layout.smartconfig_dialog);
        setProperty();
        setCancelable(false);
        button=findViewById(R.id.btn_cancel_text);
    }

    /**
     * Sets the click listener of the cancel text button (not Dialog's cancel callback).
     */
    public void setCancelBtnOnClickListener(View.OnClickListener listener){
        button.setOnClickListener(listener);
    }

    /**
     * Sets the label of the same text button that the listener is attached to.
     */
    public void setText(String text){
        button.setText(text);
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

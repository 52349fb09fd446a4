/*
 * Shows a property's description next to a button. Each click on the button flips the isClicked
 * flag. updateValue copies the value reported under sendCmdName into sendCmdValue. The constructor
 * inflates the row by calling initView.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.PropertyModel;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.HashMap;

/**
 * 设备属性全部是String类型
 */

public class StandCommandSwitchItemView extends LinearLayout{
    private TextView tv_name;
    private View mView;
    private Button mSwitch;

    public String sendCmdName;
    public String sendCmdValue;

    boolean isClicked;
    PropertyModel model;

    public StandCommandSwitchItemView(Context context, PropertyModel model) {
        super(context);
        this.model = model;

        initView();

    }

    public void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_command_switch, this);
        mSwitch = (Button) mView.findViewById(R.id.switch_com);
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inverts isClicked, so after an odd number of clicks it is true and
                // after an even number it is false.
                if (isClicked) {
                    isClicked = false;
                } else {
                    isClicked = true;
                }
            }
        });
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_name.setText(model.description);


    }

    public void updateValue(HashMap<String, uSDKDeviceAttribute> mAttrMap) {
        // mAttrMap must be non-null and must hold an entry for the key, because the result's
        // getValue is called without a check.
        uSDKDeviceAttribute attribute = mAttrMap.get(sendCmdName);
        sendCmdValue = attribute.getValue();
    }
}

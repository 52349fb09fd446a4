/*
 * Shows a property's description and a send button, and keeps the value most recently reported for
 * that property in sendCmdValue. The constructor only stores the model. initView has to be called
 * before updateValue, because initView sets sendCmdName. The button gets no click listener here.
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

public class StandCommandButtonItemView extends LinearLayout{
    private TextView mTvKey;
    private Button mBtnSend;
    PropertyModel model;

    public String sendCmdName;
    public String sendCmdValue;

    public StandCommandButtonItemView(Context context, PropertyModel model) {
        super(context);
        this.model = model;
    }

    public void initView() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_command_button, this);
        mTvKey = (TextView) contentView.findViewById(R.id.tv_key);
        mTvKey.setText(model.description);

        sendCmdName = model.name;
        mBtnSend = (Button) contentView.findViewById(R.id.btn_send);
        // The button is hidden for non-writable properties, for write type "G", and for group
        // command attributes.
        if (!model.writable) {
            mBtnSend.setVisibility(INVISIBLE);
        } else {
            if (model.writeType.equals("G")) {
                mBtnSend.setVisibility(INVISIBLE);
            }
        }
        if (model.isGroupCmdAttr) {
            mBtnSend.setVisibility(INVISIBLE);
        }
    }

    public void updateValue(HashMap<String, uSDKDeviceAttribute> mAttrMap) {
        // mAttrMap must be non-null and must hold an entry for sendCmdName, because both are
        // dereferenced without a check.
        uSDKDeviceAttribute attribute = mAttrMap.get(sendCmdName);
        sendCmdValue = attribute.getValue();
    }
}

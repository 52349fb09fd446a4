/*
 * Builds one list row for a property whose value is one of a fixed set of strings. The row shows
 * the property's name and description, a spinner of each option's description, and a send button.
 * Picking an option copies that option's stdValue into sendCmdValue, which starts out as the first
 * option's value. The send button's tag is this view and its clicks go to the given CmdSender.
 * updateValue moves the spinner, on the UI thread, to the option that matches a value the device
 * reports.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view.StandardView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.AttrStringModel;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.CmdSender;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.PropertyModel;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.HashMap;

/**
 * 设备属性全部是String类型
 */

public class StandCommandArrayItemView extends LinearLayout implements AdapterView.OnItemSelectedListener{
    private Context context;
    private TextView mTvKey;
    private Spinner mSpnValues;
    private Button mBtnSend;
    PropertyModel model;
    CmdSender cmdSender;
    private String reportValue ;
    private int targetIndex = -1;

    public String sendCmdName;
    public String sendCmdValue;

    /**
     * The constructor calls initView itself, so the row is complete once it is built.
     */
    public StandCommandArrayItemView(Context context, CmdSender cmdSender, PropertyModel model) {
        super(context);
        this.model = model;
        this.context = context;
        this.cmdSender = cmdSender;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_command_array, this);
        mTvKey = (TextView) contentView.findViewById(R.id.tv_key);
        mTvKey.setText(model.name+ "\n" +model.description);
        sendCmdName = model.name;
        // stringModelList must hold at least one entry, because get(0) is called before any check.
        AttrStringModel item0 = model.stringModelList.get(0);
        if (item0 != null) {
            // The first option's value is what gets sent if the user never picks another one.
            sendCmdValue = item0.stdValue + "";
        } else {
            APPConstants.log("StandCommandArrayItemView model.stringModelList.get(0) is null");
        }
        mSpnValues = (Spinner) contentView.findViewById(R.id.spn_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        // Options are added in list order, so spinner position i is stringModelList index i.
        // onItemSelected and updateValue both rely on this.
        for (AttrStringModel item : model.stringModelList) {
            adapter.add(item.description);
        }
        mSpnValues.setOnItemSelectedListener(this);
        // The drop-down shows each option as a single-choice row.
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mSpnValues.setAdapter(adapter);
        mBtnSend = (Button) contentView.findViewById(R.id.btn_send);
        // The button is hidden when the property is not writable, when its write type is "G", or
        // when it is a group command attribute. INVISIBLE keeps the button's space in the layout.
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
        // The click listener can reach this row, and so its sendCmdName and sendCmdValue, through
        // the button's tag.
        mBtnSend.setTag(this);
        if (cmdSender != null) {
            mBtnSend.setOnClickListener(cmdSender);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        APPConstants.log("onItemSelected " + position);
        // The position is used directly as a list index, which works because the adapter keeps
        // list order.
        AttrStringModel item = model.stringModelList.get(position);
        sendCmdName = model.name;
        // When the option has a null stdValue, the previous sendCmdValue stays in place.
        if (item.stdValue != null) {
            sendCmdValue = item.stdValue ;
            APPConstants.log("onItemSelected " + item.stdValue);
        } else {
            APPConstants.log(getClass().getSimpleName() + " item.stdValue is null ");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The reported value is matched exactly against each stdValue. With no match, the spinner
     * and the value to send stay as they are.
     */
    public void updateValue(HashMap<String, uSDKDeviceAttribute> mAttrMap) {
        if (mAttrMap != null){

            // The report is looked up by the property name that initView stored in sendCmdName.
            uSDKDeviceAttribute attribute = mAttrMap.get(sendCmdName);
            if (attribute != null){
                reportValue = attribute.getValue();
                // The index is reset on each call, so a match from an earlier report is never
                // applied again.
                targetIndex = -1;
                for (int i = 0; i < model.stringModelList.size(); i++){
                    AttrStringModel item = model.stringModelList.get(i);
                    // For stdValues "0", "1" and "2" and a reported "1", targetIndex becomes 1.
                    if (item.stdValue.equals(reportValue)){
                        targetIndex = i;
                        break;
                    }
                }

                if (targetIndex != -1){
                    // update the spinner on the UI thread
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Setting the selection can also fire onItemSelected, which writes the
                            // same stdValue into sendCmdValue.
                            mSpnValues.setSelection(targetIndex);
                            sendCmdValue = reportValue;
                        }
                    });
                }
            }
        }
    }
}

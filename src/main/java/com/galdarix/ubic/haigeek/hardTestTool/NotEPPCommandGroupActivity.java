/*
 * Builds a named operation for a device from user-entered name/value rows and sends it through the
 * uSDK device. commandGroupMap maps each row's name field to its value field. initView registers
 * the row already in the layout, addView inflates and registers new rows, and a row's remove
 * button drops it from the map before the handler detaches its view. When send is pressed,
 * sendGroupCommand reads the map, skips incomplete rows and passes the rest to execOperation.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 非epp设备操作组
 */
public class NotEPPCommandGroupActivity extends Activity {

    LinearLayout layCommand;

    EditText groupNameEdt;
    LayoutInflater inflater;
    /**
     * Keyed by each row's name field, so a row appears once. HashMap iteration order means
     * arguments are sent in no fixed order, not in on-screen order.
     */
    Map<EditText, EditText> commandGroupMap;

    private uSDKDevice mDevice;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notepp_commandgroup);
        initView();

    }

    private void initView() {
        findViewById(R.id.topLayout).setBackgroundColor(Color.LTGRAY);
        commandGroupMap = new HashMap<EditText, EditText>();
        mDevice = Utils.getDevice(getIntent());

        layCommand = (LinearLayout) findViewById(R.id.lay_command);
        groupNameEdt = (EditText) findViewById(R.id.groupNameEdt);
        scrollView = (ScrollView) findViewById(R.id.scrollview_command);

        // The row built into the layout is registered here; only rows created by addView get a
        // remove listener.
        EditText nameEdt = (EditText) layCommand.findViewById(R.id.attrNameEdt);

        EditText valueEdt = (EditText) layCommand.findViewById(R.id.attrValueEdt);
        commandGroupMap.put(nameEdt, valueEdt);

        ImageView addImg = (ImageView) findViewById(R.id.addImg);
        addImg.setBackgroundResource(R.drawable.jiahaoquan);
        inflater = LayoutInflater.from(this);

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addView();
            }
        });

        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGroupCommand();
            }
        });
    }

    /**
     * A group name is required. Rows with an empty name or value are skipped without notice, and
     * if none remain a toast asks for input. The callback reports success, or the error id
     * followed by its entry from Const.ERROR_DESC_MAP.
     */
    protected void sendGroupCommand() {
        String groupName = groupNameEdt.getText().toString();
        if (TextUtils.isEmpty(groupName)) {
            Toast.makeText(getApplicationContext(), R.string.input_operation_Name, Toast.LENGTH_LONG).show();
            return;
        }
        APPConstants.log("sendcommandgroup   " + groupName);

        List<uSDKArgument> attrs = new ArrayList<uSDKArgument>();
        for (EditText nameEdt : commandGroupMap.keySet()) {
            EditText valueEdt = commandGroupMap.get(nameEdt);
            String value = valueEdt.getText().toString();

            String name = nameEdt.getText().toString();

            APPConstants.log("sendcommandgroup    " + name + "=" + value);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }
            attrs.add(new uSDKArgument(name, value));
        }
        if (attrs.size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.input_operation_nameAndValue, Toast.LENGTH_LONG).show();
            return;
        }

        mDevice.execOperation(groupName, attrs, 10, new IuSDKCallback() {

            @Override
            public void onCallback(uSDKErrorConst result) {
                String msg = getString(R.string.operationSuccess);
                if (result != uSDKErrorConst.RET_USDK_OK) {
                    String failedStr = getString(R.string.operationFailed);
                    msg = failedStr + "：" + result.getErrorId() + " " + Const.ERROR_DESC_MAP.get(result.getErrorId());
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * New rows go in at index 0, above the existing ones. The background alternates by the child
     * count after insertion: the second row makes the count 2 and is gray, the third makes it 3
     * and is transparent. Removing a row does not recolor the rest.
     */
    protected void addView() {
        final View view = inflater.inflate(R.layout.item_noteppp_commandgroup, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final EditText nameEdt = (EditText) view.findViewById(R.id.attrNameEdt);

        final EditText valueEdt = (EditText) view.findViewById(R.id.attrValueEdt);
        // In the item layout the remove button has the id addImg.
        ImageView removeImg = (ImageView) view.findViewById(R.id.addImg);
        removeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map entry is dropped at once, so a send made right after excludes the row,
                // while its view is removed later by the handler.
                commandGroupMap.remove(nameEdt);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = view;
                handler.sendMessage(msg);

            }
        });
        commandGroupMap.put(nameEdt, valueEdt);
        layCommand.addView(view, 0);
        view.setBackgroundColor(layCommand.getChildCount() % 2 == 0 ? Color.LTGRAY : Color.TRANSPARENT);

        // Posted so the scroll runs after the new row has been laid out.
        handler.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Message 1 carries a row view to detach; the scroll is posted again so that it runs after the
     * removal has re-laid out the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    View view = (View) msg.obj;
                    layCommand.removeView(view);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

}

/*
 * Shows a single-select list of devices to bind or to unbind, chosen by the "isBind" intent extra,
 * and sends the chosen device's request when the title bar's right button is pressed. For binding,
 * the device first fetches bind info through a uSDK callback, then DeviceUtils.bindDeviceForSafe
 * runs with this activity's handler. For unbinding, only the device ID goes to
 * DeviceUtils.unBindSafeDevices. The handler treats message 10001 as the bind result and 10002 as
 * the unbind result. On success either one asks for the cloud device list, and case 10004 reloads
 * the list, clears the selection and closes the loading dialog. The selection lives in two maps
 * that the activity and its inner adapter share.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p/>
 * Description: 绑定、解绑设备列表
 */
public class DeviceBindActivity extends Activity implements View.OnClickListener {
    /**
     * A new dialog is created for each request in doClickEvent; every failure branch of the
     * handler closes it, and so does case 10004.
     */
    LoadingDialog dialog;
    ListAdapter adapter;
    /**
     * Read once in initView. It picks the titles, the list that getBindDeviceList returns, and the
     * branch taken in both doClickEvent and case 10004.
     */
    boolean isBind;
    /**
     * Computed once in onCreate; getView uses it to choose how the device type is shown.
     */
    boolean isZH;
    /**
     * Assigned only in unbind mode; it stays null when binding.
     */
    ArrayList<uSDKDevice> unBinddevices;
    /**
     * Holds at most one entry, under SELECTEDTAG, because the checkbox listener clears the map
     * before each put.
     */
    Map<String, uSDKDevice> selectedDeviceMap = new HashMap<String, uSDKDevice>();//存放选中要绑定的设备
    /**
     * Holds at most one position, always mapped to true; a missing key means unchecked.
     */
    Map<Integer, Boolean> selectedCheckBoxMap = new HashMap<Integer, Boolean>();//ListView中的所有CheckBox对应的position以及状态
    /**
     * The single key under which selectedDeviceMap stores the chosen device.
     */
    String SELECTEDTAG = "selectedTag";

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the activity, so
     * the cases below can touch views and the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Bind result. It fails on a null response, a non-200 status, an empty body, or a
                // retCode that is missing or not R3RESULT_OK; each failure closes the dialog and
                // shows a toast.
                case 10001: {
                    HttpResponse response = (HttpResponse) msg.obj;
                    if (response == null) {
                        dialog.close();
                        Toast.makeText(getApplicationContext(), R.string.bind_device_failed, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (HttpURLConnection.HTTP_OK == response.getStatus()) {
                        String bodyContent = response.getBody();
                        if (TextUtils.isEmpty(bodyContent)) {
                            dialog.close();
                            Toast.makeText(getApplicationContext(), R.string.bind_device_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(response.retCode) || !response.retCode.equals(Const.R3RESULT_OK)) {
                            dialog.close();
                            String reason = getString(R.string.bind_device_failed_reason);
                            // The server's retInfo is appended to the localized failure prefix.
                            Toast.makeText(getApplicationContext(), reason + response.retInfo, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), R.string.bind_device_success, Toast.LENGTH_SHORT).show();
                        // The dialog stays open here; case 10004 processes the refreshed device
                        // list and closes it.
                        DeviceUtils.getDeviceListFromCloud(DeviceBindActivity.this, handler);
                    } else {
                        dialog.close();
                        Toast.makeText(getApplicationContext(), R.string.bind_device_failed, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Unbind result, checked in the same order as the bind case, but with the unbind
                // messages.
                case 10002: {
                    HttpResponse response = (HttpResponse) msg.obj;

                    if (response == null) {
                        dialog.close();
                        Toast.makeText(getApplicationContext(), R.string.unbind_device_failed, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (HttpURLConnection.HTTP_OK == response.getStatus()) {
                        String bodyContent = response.getBody();
                        if (TextUtils.isEmpty(bodyContent)) {
                            dialog.close();
                            Toast.makeText(getApplicationContext(), R.string.unbind_device_failed, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (TextUtils.isEmpty(response.retCode) || !Const.R3RESULT_OK.equals(response.retCode)) {
                            dialog.close();
                            String reason = getString(R.string.bind_device_failed_reason);
                            Toast.makeText(getApplicationContext(), reason + response.retInfo, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), R.string.unbind_device_success, Toast.LENGTH_SHORT).show();
                        DeviceUtils.getDeviceListFromCloud(DeviceBindActivity.this, handler);
                    } else {
                        dialog.close();
                        String reason = getString(R.string.bind_device_failed_reason);
                        // On a non-200 status the HTTP code itself is shown; for example, a status
                        // of 500 gives the prefix followed by "500".
                        Toast.makeText(getApplicationContext(), reason + response.getStatus(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Stores the fetched list through DeviceUtils, then re-reads the list for the
                // current mode. The selection is reset because its positions index the old list.
                case 10004: {
                    DeviceUtils.processDeviceListResult(DeviceBindActivity.this, (HttpResponse) msg.obj);
                    if (isBind) {
                        ArrayList<uSDKDevice> devices = DeviceUtils.getBindDeviceList(true);
                        adapter.clearCheckBoxMap();
                        // setData ignores only null; an empty result empties the list.
                        if (devices!=null) {
                            adapter.setData(devices);
                        }
                        // After a bind, only reconnects to the cloud; the unbind branch also needs
                        // the devices that were just unbound.
                        DeviceUtils.connectToCloud(DeviceBindActivity.this);
                    } else {
                        ArrayList<uSDKDevice> devices = DeviceUtils.getBindDeviceList(false);
                        // The gateway callback still needs the device just unbound, so it gets a copy
                        // of the selection that clearCheckBoxMap empties.
                        Map<String, uSDKDevice> unboundDeviceMap = new HashMap<String, uSDKDevice>(selectedDeviceMap);
                        adapter.clearCheckBoxMap();
                        if (devices!=null) {
                            adapter.setData(devices);
                        }
                        DeviceUtils.connectToCloudAndDisConnetDevice(DeviceBindActivity.this, unboundDeviceMap);
                    }
                    // Runs in both branches, so the dialog left open by a successful bind or
                    // unbind is closed here.
                    dialog.close();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devicebind);
        isZH = isZh();
        initView();
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Matches a language code of "zh", for example from a zh_CN locale; "en" gives false.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private void initView() {
        // Defaults to false, so a missing extra opens the unbind list.
        isBind = getIntent().getBooleanExtra("isBind", false);
        TextView titleText = (TextView) findViewById(R.id.title);
        TextView backBtn = (TextView) findViewById(R.id.left_btn_title);
        backBtn.setOnClickListener(this);
        TextView rightBtn = (TextView) findViewById(R.id.right_btn_title);
        rightBtn.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView_deviceBind);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        if (isBind) {
            titleText.setText(R.string.device_bind);
            rightBtn.setText(R.string.bind);
            ArrayList<uSDKDevice> devices = DeviceUtils.getBindDeviceList(true);
            // An empty list only triggers a toast. setData ignores null, so a null result leaves
            // the adapter's initial empty list in place.
            if (devices == null || devices.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.not_device_need_bind, Toast.LENGTH_LONG).show();
            }
            adapter.setData(devices);
        } else {
            titleText.setText(R.string.device_unbind);
            rightBtn.setText(R.string.unbind);
            unBinddevices = DeviceUtils.getBindDeviceList(false);
            if (unBinddevices == null || unBinddevices.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.not_device_need_unbind, Toast.LENGTH_LONG).show();
            }
            adapter.setData(unBinddevices);
        }
    }

    /**
     * Does nothing but show a toast until a row is checked. Otherwise it shows the loading dialog
     * before starting the request, so a result always finds a dialog to close.
     */
    private void doClickEvent() {
        if (isBind) {
            if (selectedDeviceMap.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.select_device_to_bind, Toast.LENGTH_LONG).show();
            } else {
                dialog = new LoadingDialog(this);
                dialog.show(getString(R.string.waiting_bind_request));
                //第一步获取到sm_code
                final uSDKDevice device = selectedDeviceMap.get(SELECTEDTAG);
                APPConstants.log("设备绑定 devID=" + device.getDeviceId());
                // Passes HttpClient.token and 20 to the SDK unchanged. The bind request itself is
                // sent only from the callback, after bind info is obtained.
                device.getDeviceBindInfo(HttpClient.token, 20, new IuSDKGetDeviceBindInfoCallback() {
                    @Override
                    public void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo) {
                        if (result == uSDKErrorConst.RET_USDK_OK) {
                            // Hands this activity's handler to DeviceUtils, so the bind result can
                            // come back as a message.
                            DeviceUtils.bindDeviceForSafe(DeviceBindActivity.this, handler, device, bindInfo);
                        } else {
                            dialog.dismiss();
                            // The SDK error id is appended to the message for diagnosis.
                            String message = getString(R.string.get_sm_code) + "errid:" + result.getErrorId();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            if (selectedDeviceMap.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.select_device_to_unbind, Toast.LENGTH_LONG).show();
            } else {
                dialog = new LoadingDialog(this);
                dialog.show(getString(R.string.waiting_unbind_request));
                uSDKDevice device = selectedDeviceMap.get(SELECTEDTAG);
                // Only the device ID is sent. The device stays in selectedDeviceMap until case
                // 10004 copies it for the gateway disconnect.
                DeviceUtils.unBindSafeDevices(this, handler, device.getDeviceId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn_title: {
                // The title bar's back button and the system back key both return RESULT_OK to the
                // caller.
                setResult(RESULT_OK);
                finish();
                break;
            }
            case R.id.right_btn_title: {
                doClickEvent();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    /**
     * Renders the device rows and edits the activity's selection maps directly, rather than
     * holding its own copies.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * Starts empty, so getCount is 0 until setData receives a list.
         */
        List<uSDKDevice> list = new ArrayList<uSDKDevice>();

        public ListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public ListAdapter(Context context, List<uSDKDevice> list) {
            this.list = list;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Clears both maps and redraws, so no recycled row keeps a checked box.
         */
        public void clearCheckBoxMap() {
            selectedCheckBoxMap.clear();
            selectedDeviceMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps a reference to the caller's list, not a copy; a null argument leaves the current
         * list and skips the redraw.
         */
        public void setData(List<uSDKDevice> deviceList) {
            if (deviceList != null) {
                list = deviceList;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, matching the position keys in selectedCheckBoxMap.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is available; recycled rows reuse the
            // ViewHolder saved in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_devicebind, null);
                holder = new ViewHolder();
                holder.deviceType = (TextView) convertView.findViewById(R.id.deviceType);
                holder.deviceNetType = (TextView) convertView.findViewById(R.id.deviceNetType);
                holder.deviceMac = (TextView) convertView.findViewById(R.id.macAddressText);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_bind);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final uSDKDevice device = (uSDKDevice) getItem(position);

            //为每一个CheckBox设置监听器
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with row 0 selected, tapping row 2 finds no entry for 2, so both
                    // maps are reset to row 2 and its device. Tapping row 2 again finds true and
                    // clears everything, leaving nothing selected.
                    Boolean checked = selectedCheckBoxMap.get(position);
                    if (checked != null) {
                        if (checked) {
                            selectedCheckBoxMap.clear();
                            selectedDeviceMap.clear();
                        }
                    } else {
                        selectedCheckBoxMap.clear();
                        selectedCheckBoxMap.put(position, true);
                        selectedDeviceMap.clear();
                        selectedDeviceMap.put(SELECTEDTAG, device);
                    }
                    // The redraw unchecks the row that was selected before, because getView takes
                    // each checkbox state from the map.
                    notifyDataSetChanged();
                }
            });
            String netTypeStr = "";
            uSDKDeviceNetTypeConst netType = device.getNetType();
            if (netType == uSDKDeviceNetTypeConst.NET_LOCAL) {
                netTypeStr = getString(R.string.dev_local);
            } else if (netType == uSDKDeviceNetTypeConst.NET_REMOTE) {
                netTypeStr = getString(R.string.dev_remote);
            } else {
                netTypeStr = getString(R.string.dev_unknown);
            }

            // In Chinese the type's getValue() is shown; in other languages it is replaced by the
            // type's string form.
            String type = device.getType().getValue();
            if(!isZH){//当前非中文版本，其他语言没有设备类型国际化信息
                type = device.getType() + "";
            }

            String deviceTypeStr = getString(R.string.deviceType);
            holder.deviceType.setText(deviceTypeStr + type);
            String netTypeString = getString(R.string.nettype);
            holder.deviceNetType.setText(netTypeString + netTypeStr);
            String macAdd = getString(R.string.Mac);
            holder.deviceMac.setText(macAdd + device.getDeviceId());

            // State comes from the map, not from the view, so a recycled checkbox never carries
            // another row's check.
            Boolean checked = selectedCheckBoxMap.get(position);
            if (checked == null) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);//设置预定义的CheckBox状态
            }
            return convertView;
        }

        final class ViewHolder {
            public TextView deviceType;
            public TextView deviceNetType;
            public TextView deviceMac;
            public CheckBox checkBox;
        }
    }

}

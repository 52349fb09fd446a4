/*
 * Walks the user through configuring a device over its own soft-AP hotspot. After a 10 s delay it
 * asks the SDK for the device's config info and lists the Wi-Fi networks the device reports; the
 * user picks one and enters a password, and the SDK pushes those credentials to the device. On
 * success the phone is moved back to the chosen network, either by adding and enabling it or
 * through the system Wi-Fi settings, and a connectivity receiver notices the switch. A background
 * thread then posts message 2 to the main-thread handler every 4 s until the SDK knows a device
 * with the configured MAC. That device is shown and, in remote mode, bound through a bind-info
 * retry loop and cloud calls whose results return to the same handler. Flags shared between the
 * UI, the receiver and the worker threads gate each step.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.DeviceInfoShowDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.SoftApConfigSuccessDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.WifiConnectDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.TempObj;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApDeviceConfigInfoCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * SoftAp 配置模式   发现设备 输入密码 配置设备
 */
public class SoftApConfigStep2Activity extends Activity {

    /**
     * SDK device manager singleton, fetched in initView; used both to read the soft-AP config info
     * and to push the chosen credentials to the device.
     */
    private uSDKDeviceManager uSDKDeviceMgr;
    /**
     * Config info from the last successful getSoftApDeviceConfigInfo call, null until then, in
     * which case writeConfigInfo does nothing. Its MAC is what polling looks up, and its SSID and
     * password are overwritten on each config attempt.
     */
    private uSDKDeviceConfigInfo readyConfigInfo;
    private WifiManager wifiManager;
    ListAdapter adapter;
    TextView unknowText;
    WifiConnectDialog connectDialog;
    NetworkChangedReceiver receiver;

    /**
     * Set by the config callback; while true, tapping a list row jumps straight to message 3
     * instead of opening the password dialog.
     */
    boolean isConfigSuccess;
    /**
     * Armed by message 3 on the auto-config path so the receiver starts polling once the phone
     * joins selectedSsid; the receiver clears it again, so each arming starts polling once.
     */
    boolean isConnectedDeviceHotPoint = false;
    /**
     * Network the user chose, set on tap and again from the config callback; the receiver ignores
     * every broadcast while it is empty.
     */
    String selectedSsid;
    /**
     * Password that the device accepted, kept for the auto-connect button of the success dialog.
     */
    String selectedPwd;
    /**
     * True after the user picks auto connect in the success dialog; only then does the receiver
     * report a failed switch and close the loading dialog.
     */
    boolean isAutoConnect;
    /**
     * Loading dialog for the bind flow, created in bindDevice and closed by the bind callback or
     * by the 10000, 10001 and 10004 cases.
     */
    LoadingDialog bindDialog;
    /**
     * Message codes: 1 configure the device, 2 poll for the configured device, 3 config succeeded,
     * 10000 bind info could not be fetched, 10001 bind HTTP response, 10004 cloud device list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built while the activity is constructed on the main thread, so every
            // case runs on the UI thread, even for messages sent from SDK callbacks or worker
            // threads.
            switch (msg.what) {
                case 1://发送密码配置设备
                    // TempObj carries the target SSID and password that start the configuration
                    // request.
                    TempObj obj = (TempObj) msg.obj;
                    writeConfigInfo(obj.ssid, obj.pwd);
                    break;
                case 2:
                    //获取设备列表

                    APPConstants.log("获取设备列表：" + readyConfigInfo.getMac());
                    // Looks up the device by the MAC from the soft-AP config info; null means it
                    // has not appeared yet and the next poll tries again.
                    uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDeviceByMac(readyConfigInfo.getMac());
                    APPConstants.log("readyConfigInfo mac " + readyConfigInfo.getMac());

                    if (device != null) {
                        APPConstants.log("---------device mac " + device.getDeviceMac());
                        APPConstants.log("----------device id " + device.getDeviceId());
                        DeviceInfoShowDialog showDialog = new DeviceInfoShowDialog(SoftApConfigStep2Activity.this, device);
                        showDialog.show();
                        // Closes whatever LoadingDialog the dialog field holds now, normally the
                        // one from connectToHotspot. isPolling = false ends the polling thread after its
                        // current sleep.
                        dialog.close();
                        isPolling = false;
                        // Binding happens only in remote mode; otherwise the flow ends with the
                        // info dialog.
                        if (APPConstants.isRemote) {
                            bindDevice(device);
                        }
                    }
                    break;

                case 3://配网成功
                    // Only below Android M with auto config on does the app offer to switch
                    // networks itself; arming isConnectedDeviceHotPoint here lets the receiver
                    // start polling once selectedSsid is joined.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && APPConstants.isAutoConfig) {
                        isConnectedDeviceHotPoint = true;
                        final SoftApConfigSuccessDialog apConfigSuccessDialog = new SoftApConfigSuccessDialog(SoftApConfigStep2Activity.this, selectedSsid);
                        apConfigSuccessDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                apConfigSuccessDialog.close();
                                isAutoConnect = true;
                                Toast.makeText(SoftApConfigStep2Activity.this, R.string.connecting_target_wifi, Toast.LENGTH_LONG).show();
                                // Adds and enables selectedSsid with the stored password; the
                                // receiver then decides whether the switch worked.
                                connectToHotspot(selectedSsid, selectedPwd);
                            }
                        });
                        apConfigSuccessDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With isAutoConnect false the receiver stays silent if the user
                                // joins another network in settings, but polling still starts if
                                // they join selectedSsid, because the flag was armed above.
                                isAutoConnect = false;
                                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                                apConfigSuccessDialog.close();
                            }
                        });
                        apConfigSuccessDialog.show();
                    } else {
                        // On this path the user switches networks by hand;
                        // isConnectedDeviceHotPoint is not set here, so the receiver starts
                        // polling only if it was armed earlier.
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), R.string.softAP_config_success, Toast.LENGTH_LONG).show();
                    }

                    break;
                case 10000:
                    // msg.obj is the SDK error from the last failed bind-info attempt; its id is
                    // appended to the toast text.
                    bindDialog.dismiss();
                    uSDKErrorConst result = (uSDKErrorConst) msg.obj;
                    String errorText = getString(R.string.get_sm_code) + "errid:" + result.getErrorId();
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    break;
                case 10004:
                    // End of the bind chain: the cloud device-list response is passed to
                    // DeviceUtils and the bind dialog is closed.
                    bindDialog.close();
                    DeviceUtils.processDeviceListResult(SoftApConfigStep2Activity.this, (HttpResponse) msg.obj);
                    break;
                case 10001:
                    HttpResponse httpResponse = (HttpResponse) msg.obj;
                    // A null response counts as a failed bind.
                    if (httpResponse == null) {
                        bindDialog.close();
                        Toast.makeText(getApplicationContext(),
                                R.string.bind_device_failed, Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                    // Success needs HTTP 200, a non-empty body and retCode equal to
                    // Const.R3RESULT_OK; every other outcome closes bindDialog and shows a toast,
                    // with retInfo appended when the server answered with a different retCode.
                    if (HttpURLConnection.HTTP_OK == httpResponse.getStatus()) {
                        String bodyContent = httpResponse.getBody();
                        if (TextUtils.isEmpty(bodyContent)) {
                            bindDialog.close();
                            Toast.makeText(getApplicationContext(),
                                    R.string.bind_device_failed, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        } else {
                            if (!TextUtils.isEmpty(httpResponse.retCode) && httpResponse.retCode.equals(Const.R3RESULT_OK)) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.bind_device_success, Toast.LENGTH_SHORT).show();
                                // bindDialog is left open on this path; the 10004 case, which
                                // handles the cloud device list, is where it closes.
                                DeviceUtils.getDeviceListFromCloud(SoftApConfigStep2Activity.this, handler);
                            } else {
                                bindDialog.close();
                                String reason = getString(R.string.bind_device_failed_reason);
                                Toast.makeText(getApplicationContext(),
                                        reason + httpResponse.retInfo,
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    } else {
                        bindDialog.close();
                        Toast.makeText(getApplicationContext(),
                                R.string.bind_device_failed, Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                    break;
            }
        }
    };
    /**
     * Polls left for getAndShowDevice. The loop runs while count >= 0, so 15 gives 16 polls (15
     * down to 0), about 64 s at 4 s each; the receiver resets it to 15 before each run.
     */
    int count = 15;

    /**
     * Cleared when the device is found or the activity is destroyed; volatile because the polling
     * thread reads it.
     */
    volatile boolean isPolling = true;

    /**
     * Bind-info attempt counter shared by the bind thread and the SDK callback; any value above 3
     * ends the loop, and 10 is written to stop it at once.
     */
    volatile int times = 0;
    /**
     * True while bind-info requests may still be sent or handled; cleared on success, after the
     * last failure or in onDestroy.
     */
    volatile boolean isGetting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_softap_config_two);
        initView();
    }

    /**
     * Shared loading dialog: getConfigInfo and connectToHotspot each replace it, so a close() from
     * any flow acts on whichever dialog was stored last.
     */
    LoadingDialog dialog;

    /**
     * 初始化界面
     */
    private void initView() {
        unknowText = (TextView) findViewById(R.id.unknow_text);
        TextView titleText = (TextView) findViewById(R.id.title);
        String titleStr = this.getString(R.string.softap_config_mode);
        // Title shows the soft-AP mode name followed by the step number 2.
        titleText.setText(titleStr + " 2");
        TextView backBtn = (TextView) findViewById(R.id.left_btn_title);
        TextView refreshBtn = (TextView) findViewById(R.id.right_btn_title);
        refreshBtn.setText(R.string.refresh);
        refreshBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Refresh runs a new scan with another 10 s delay and replaces the rows only if the new
        // list is non-empty.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新列表
                getConfigInfo();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView_softAP);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the uSDKDeviceConfigInfoAP entries from the device's AP list.
                uSDKDeviceConfigInfoAP ap = (uSDKDeviceConfigInfoAP) parent.getAdapter().getItem(position);
                // After a successful config, tapping any row skips reconfiguring and goes straight
                // to success handling, which keeps the configured network and its password.
                if (isConfigSuccess) {
                    handler.sendEmptyMessage(3);
                } else {
                    selectedSsid = ap.getSsid();
                    // The dialog receives the handler; message 1 on that handler, carrying a
                    // TempObj with SSID and password, is what starts writeConfigInfo.
                    WifiConnectDialog connectDialog = new WifiConnectDialog(SoftApConfigStep2Activity.this, handler,selectedSsid);
                    connectDialog.show();
                }
            }
        });
        // The receiver is registered before the first scan so no later connectivity change is
        // missed; onDestroy unregisters it.
        registerMyReceiver();
        getConfigInfo();
    }

    /**
     * 配置设备
     *
     * @param curSSID 用户所选目标wiffi名称
     * @param curPSW  目标wifi密码
     */
    private void writeConfigInfo(final String curSSID, final String curPSW) {
        // Without config info from a successful scan there is nothing to send the credentials
        // with, so the request is dropped without a message.
        if (readyConfigInfo == null) {
            return;
        }

        // A local dialog rather than the shared field, so closing it in the callback can't touch
        // the scan or hotspot dialogs.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show(getString(R.string.configuring));

        readyConfigInfo.setApSid(curSSID);
        readyConfigInfo.setApPassword(curPSW);
        APPConstants.log("readyConfigInfo.mac :" + readyConfigInfo.getMac());
        uSDKDeviceMgr.configDeviceBySoftAp(readyConfigInfo, new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst result) {
                dialog.close();
                APPConstants.log("dddddddd:" + result);
                if (result == uSDKErrorConst.RET_USDK_OK) {//配网成功
                    isConfigSuccess = true;

                    // Credentials are stored only on success; message 3 and the auto-connect
                    // button read them from these fields.
                    selectedSsid = curSSID;
                    selectedPwd = curPSW;
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                } else {
                    // Failure leaves isConfigSuccess false, so the next list tap opens the
                    // password dialog again.
                    isConfigSuccess = false;
                    String errText = getString(R.string.config_failed_reason);
                    Toast.makeText(SoftApConfigStep2Activity.this, errText + result.getErrorId(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 获取设备热点的配置信息和wifi列表
     */
    private void getConfigInfo() {
        // Stored in the field so the delayed callback closes this instance, unless another flow
        // has replaced it by then.
        dialog = new LoadingDialog(this);
        dialog.show(getString(R.string.wait_wifi_list_scan));
        // The SDK request is posted 10000 ms later on the handler; onDestroy's
        // removeCallbacksAndMessages drops it if the screen is left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uSDKDeviceMgr.getSoftApDeviceConfigInfo(new IuSDKSoftApDeviceConfigInfoCallback() {
                    @Override
                    public void onSoftApDeviceConfigInfoCallback(uSDKErrorConst result, uSDKDeviceConfigInfo configInfo) {
                        dialog.close();
                        // Both a non-null configInfo and RET_USDK_OK are needed; only then is
                        // readyConfigInfo replaced, so a failed refresh keeps the earlier config
                        // info.
                        if (configInfo != null && result == uSDKErrorConst.RET_USDK_OK) {
                            readyConfigInfo = configInfo;
                            List<uSDKDeviceConfigInfoAP> configInfoApList = configInfo.getAplist();
                            // An empty AP list still updates readyConfigInfo but leaves the rows
                            // on screen unchanged.
                            if (configInfoApList.isEmpty()) {
                                Toast.makeText(getApplicationContext(), R.string.get_Aplist_failed, Toast.LENGTH_LONG).show();
                            } else {
                                adapter.setData(configInfoApList);//显示wifi列表
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.get_Aplist_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * 注册广播接收器
     */
    private void registerMyReceiver() {
        receiver = new NetworkChangedReceiver();
        // CONNECTIVITY_ACTION fires when the active network changes, which is how the move off the
        // device hotspot is detected.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }


    private void getAndShowDevice() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends message 2 every 4 s until the device is found (isPolling cleared) or count
                // drops below zero.
                while (isPolling && count >= 0) {
                    // The lookup itself runs on the main thread in case 2; this thread only paces
                    // it.
                    handler.sendEmptyMessage(2);
                    count--;
                    try {
                        // An interrupt only ends this sleep early; the loop condition is checked
                        // again right after.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    private String getCurrentWifiName() {
        // WifiInfo.getSSID wraps UTF-8 names in double quotes; stripping them lets the receiver
        // compare with the plain selectedSsid, e.g. a reported "Home" in quotes becomes Home.
        WifiInfo info = wifiManager.getConnectionInfo();
        String currentSSID = null;
        if (info != null) {
            currentSSID = info.getSSID();
        }
        if (currentSSID == null) {
            // No connection info means no name, which the receiver treats as a failed switch.
            return null;
        }

        return currentSSID.replaceAll("\"", "");
    }


    public void connectToHotspot(String ssid, String pwd) {
        // An empty SSID also clears isConnectedDeviceHotPoint, so the receiver will not start
        // polling.
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(getApplicationContext(), R.string.ssid_not_null, Toast.LENGTH_LONG).show();
            isConnectedDeviceHotPoint = false;
        } else {
            dialog = new LoadingDialog(this);
            dialog.show(getString(R.string.connecting_target_wifi));
            WifiConfiguration wifiConfig = setWifiParams(ssid, pwd);

            // addNetwork returns the new network id; enableNetwork with true also disables the
            // other configured networks so the phone moves to this one.
            int netId = wifiManager.addNetwork(wifiConfig);
            // addNetwork returning -1 makes enableNetwork return false.
            boolean enabled = wifiManager.enableNetwork(netId, true);
            APPConstants.log("connect success? " + enabled);
            if (!enabled) {
                dialog.close();
                isConnectedDeviceHotPoint = false;
                String failedText = getString(R.string.connect_target_wifi_failed);
                String retryText = getString(R.string.reconnect_target_wifi);
                Toast.makeText(getApplicationContext(), failedText + "," + retryText, Toast.LENGTH_LONG).show();
            } else {
                // On success the dialog closes after 60 s at most; the receiver or the
                // device-found case may close it sooner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.close();

                    }
                }, 60000);
            }
        }
    }

    public WifiConfiguration setWifiParams(String ssid, String passWord) {
        WifiConfiguration apConfig = new WifiConfiguration();
        // WifiConfiguration expects plain-text SSID and preSharedKey wrapped in double quotes,
        // e.g. Home becomes "Home".
        apConfig.SSID = "\"" + ssid + "\"";
        apConfig.preSharedKey = "\"" + passWord + "\"";
        // hiddenSSID makes the phone probe for the network by name, so it can join even if the
        // access point does not broadcast it.
        apConfig.hiddenSSID = true;
        apConfig.status = WifiConfiguration.Status.ENABLED;
        // The profile sets WPA_PSK key management with RSN as the only protocol, allowing TKIP or
        // CCMP as group and pairwise ciphers.
        apConfig.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.TKIP);
        apConfig.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.CCMP);
        apConfig.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.WPA_PSK);
        apConfig.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);
        apConfig.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.CCMP);
        apConfig.allowedProtocols
                .set(WifiConfiguration.Protocol.RSN);
        return apConfig;
    }

    /**
     * Holds the AP list shown in the ListView; it starts empty and each row shows one SSID.
     */
    private class ListAdapter extends BaseAdapter {
        List<uSDKDeviceConfigInfoAP> list = new ArrayList<uSDKDeviceConfigInfoAP>();
        LayoutInflater inflater;
        Context context;

        public ListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public ListAdapter(Context context, List<uSDKDeviceConfigInfoAP> apList) {
            this.list = apList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null or empty lists are ignored, so a failed or empty scan leaves the earlier rows on
         * screen.
         */
        public void setData(List<uSDKDeviceConfigInfoAP> deviceList) {
            if (deviceList != null && !deviceList.isEmpty()) {
                this.list = deviceList;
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
            // Row id is the position, since the AP entries carry no id of their own.
            return position;
        }

        final class ViewHolder {
            public TextView text;
        }

        /**
         * Reuses convertView and its ViewHolder so each recycled row skips inflating and the
         * TextView lookup.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sofetap, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text_softAP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            uSDKDeviceConfigInfoAP ap = (uSDKDeviceConfigInfoAP) getItem(position);
            holder.text.setText(ap.getSsid());
            return convertView;
        }
    }

    /**
     * Reacts to connectivity changes after configuration to decide whether the phone reached the
     * chosen network.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only a CONNECTED Wi-Fi state is of interest; broadcasts while connecting or
            // disconnecting are ignored.
            NetworkInfo.State wifiState = cm.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();

            if (wifiState == null || NetworkInfo.State.CONNECTED != wifiState) {
                return;
            }

            // Nothing has been chosen yet, so there is no target to compare against.
            if (TextUtils.isEmpty(selectedSsid)) {
                return;
            }
            String currentWifiName = getCurrentWifiName();
            APPConstants.log("receiver" + currentWifiName);
            if (TextUtils.isEmpty(currentWifiName)) {
                // The failure toast and dialog close only apply after the user chose auto connect.
                // connectToHotspot has then set the dialog field.
                if (isAutoConnect) {
                    dialog.close();
                    String failedText = getString(R.string.connect_target_wifi_failed);
                    String retryText = getString(R.string.reconnect_target_wifi);
                    Toast.makeText(getApplicationContext(),
                            failedText + selectedSsid + retryText, Toast.LENGTH_LONG)
                            .show();
                }
                return;
            }
            // Polling starts only when the phone lands on the selected network after a success
            // dialog. Clearing isConnectedDeviceHotPoint first means later connectivity broadcasts
            // cannot start a second polling thread. count and isPolling are reset so a new run gets the
            // full budget.
            if (currentWifiName.equals(selectedSsid) && isConnectedDeviceHotPoint) {
                isConnectedDeviceHotPoint = false;
                count = 15;
                isPolling = true;
                getAndShowDevice();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.connect_target_wifi_success) + selectedSsid,
                        Toast.LENGTH_LONG)
                        .show();
            } else if (!currentWifiName.equals(selectedSsid)) {
                // Connected, but to another network: failure is reported only on the auto-connect
                // path, and isConnectedDeviceHotPoint stays armed, so a later switch to
                // selectedSsid still starts polling.
                if (isAutoConnect) {
                    dialog.close();
                    String failedText = getString(R.string.connect_target_wifi_failed);
                    String retryText = getString(R.string.reconnect_target_wifi);
                    Toast.makeText(getApplicationContext(),
                            failedText + selectedSsid + retryText, Toast.LENGTH_LONG)
                            .show();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerMyReceiver in initView.
        unregisterReceiver(receiver);
        // Ends device polling and the bind loop, and drops the pending scan and messages.
        isPolling = false;
        isGetting = false;
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Fetches bind info from the device in a retry loop and, once it arrives, hands it to
     * DeviceUtils to bind; the outcome flows through handler cases 10000, 10001 and 10004.
     */
    public void bindDevice(final uSDKDevice device) {
        bindDialog = new LoadingDialog(this);
        bindDialog.show("绑定中，请稍候。。。");
        APPConstants.log("设备绑定 devID=" + device.getDeviceId());
        // Resets the shared counter and flag so a repeated bind gets the full set of attempts.
        times = 0;
        isGetting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // times and isGetting are shared between this loop and the bind-info callback.
                // times <= 3 allows up to four requests 5000 ms apart. Setting times to 10 in
                // either callback branch ends the loop on its next check.
                while (times <= 3 && isGetting) {
                    // HttpClient.token goes with each request; replies may arrive after the loop
                    // has moved on, so the callback reads times as it stands then.
                    device.getDeviceBindInfo(HttpClient.token, new IuSDKGetDeviceBindInfoCallback() {
                        @Override
                        public void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo) {
                            // A reply that comes after the loop has ended (bound, failed or
                            // screen left) is dropped, so the device is bound at most once.
                            if (!isGetting) {
                                return;
                            }
                            if (result == uSDKErrorConst.RET_USDK_OK) {
                                // bindInfo from the device is passed on together with the handler.
                                // isGetting is cleared so no further requests are sent.
                                DeviceUtils.bindDeviceForSafe(SoftApConfigStep2Activity.this, handler, device, bindInfo);
                                isGetting = false;
                                times = 10;
                                APPConstants.log("=============bind key success " + isGetting);
                            } else {

                                APPConstants.log("=============bind key fail " + times);
                                // When replies arrive within the 5 s gap, the nth failure sees
                                // times equal to n, so the fourth failure (times 4) reports error
                                // 10000; earlier failures just wait for the next attempt.
                                if (times > 3) {
                                    isGetting = false;
                                    bindDialog.dismiss();
                                    Message msg = new Message();
                                    msg.obj = result;
                                    msg.what = 10000;
                                    handler.sendMessage(msg);
                                    times = 10;
                                }

                            }
                        }
                    });
                    // Counted right after sending, before the sleep, which is what lets the
                    // callback compare against the number of requests already made.
                    times++;
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

}

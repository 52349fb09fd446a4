/*
 * Sends a Wi-Fi name and password to a nearby device through uSDKDeviceManager's SmartLink
 * configuration and shows the joined device's type, ID, IP and uplusID, or the error. When
 * APPConstants.isRemote is set, a background thread then asks the device for bind info every 5
 * seconds. The first OK reply goes to DeviceUtils.bindDeviceForSafe, and the bind result returns
 * to the handler as message 10001. A successful bind then requests the cloud device list, which
 * returns as message 10004. The volatile times and isGetting fields coordinate the polling thread
 * with the bind-info callbacks.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.SmartConfigDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.WifiUtils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.net.HttpURLConnection;

public class SmartLinkConfigActivity extends Activity {

    private EditText wifiNameEditText;
    private EditText wifiPasswordEditText;
    private Button confirmButton;
    private TextView configResultInfoTextView;

    private uSDKDeviceManager uSDKDeviceMgr;

    private String wifiName;
    private String wifiPass;

    //待入网设备的MAC地址的后6位
    private String waiting2joinwifidevicemac;
    SmartConfigDialog dialog;
    LoadingDialog bindDialog;

    /**
     * Takes the shared device manager at construction, so it is ready before onCreate wires up any
     * listener.
     */
    public SmartLinkConfigActivity() {
        this.uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smartlink_config);
        initUI();
        initUIEvent();
    }

    private void initUI() {

        wifiNameEditText = (EditText) findViewById(R.id.wifiname_et);  // 输入设备入网所用的wifi名称
        wifiPasswordEditText = (EditText) findViewById(R.id.wifipassword_et); // 输入设备入网所用的wifi密码
        confirmButton = (Button) findViewById(R.id.device2net_bt); // SmartLink配置
        configResultInfoTextView = (TextView) findViewById(R.id.tip_device2net_result_tv); // 提示SmartLink配置结果信息
        // If the phone's current Wi-Fi name is empty, a hint is shown instead of a prefilled name.
        String currentWifiName = WifiUtils.getCurrentWifiName(this);
        if(TextUtils.isEmpty(currentWifiName)){
            wifiNameEditText.setHint(R.string.wifi_closed);
        }else{
            wifiNameEditText.setText(currentWifiName);
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_smartLink_config);
        TextView backBtn = (TextView) findViewById(R.id.left_btn_title);
        View rightBtn = findViewById(R.id.right_btn_title);
        rightBtn.setVisibility(View.INVISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
        // Created once; the cancel listener and the SmartLink callback both dismiss this same
        // instance.
        dialog = new SmartConfigDialog(this);

    }

    private void initUIEvent() {
        Intent intentFromNotification = this.getIntent();
        String tailOfMac = intentFromNotification
                .getStringExtra("mac");
        if (intentFromNotification != null && tailOfMac != null) {
            // Kept only when the launching intent carries a "mac" extra; otherwise the field stays
            // null.
            waiting2joinwifidevicemac = tailOfMac;
        }

        // SmartLink配置按钮单击事件
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is read here only to test for emptiness, and execSmartLinkConfig reads
                // both fields again; an empty password is allowed.
                wifiName = wifiNameEditText.getEditableText().toString();
                if (!TextUtils.isEmpty(wifiName)) {

                    execSmartLinkConfig();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.code_check_wifiname),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.setCancelBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Stopping is asynchronous, so the progress dialog stays up until the stop
                // callback arrives; it is dismissed whatever error that callback reports.
                uSDKDeviceMgr.stopSmartLinkConfig(new IuSDKCallback() {
                    @Override
                    public void onCallback(final uSDKErrorConst error) {
                        System.out.println("config:" + error);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

            }
        });
    }

    /**
     * A null device leaves the result text empty, as execSmartLinkConfig cleared it.
     */
    private void showDevice(uSDKDevice device) {

        if (null != device) {

            StringBuffer deviceInfo = new StringBuffer();
            deviceInfo.append(getString(R.string.config_sucess) + ":\n");
            deviceInfo.append(getString(R.string.deviceType) + device.getType().getValue());
            deviceInfo.append("\r\n");
            deviceInfo.append("MAC：" + device.getDeviceId());
            deviceInfo.append("\r\n");
            deviceInfo.append("IP：");
            deviceInfo.append(device.getIp());
            deviceInfo.append("\r\n");
            deviceInfo.append("uplusID：");
            deviceInfo.append(device.getUplusId());

            configResultInfoTextView.setText(deviceInfo.toString());
        }
    }

    /**
     * Shows both the numeric error id and the enum constant's name, so the same failure can be
     * looked up either way.
     */
    private void showConfigFailedInfo(final uSDKErrorConst reason) {
        StringBuffer failedInfo = new StringBuffer();
        failedInfo.append(getString(R.string.config_failed) + "\n");
        failedInfo.append("Error id：" + reason.getErrorId());
        failedInfo.append("\n");
        failedInfo.append("Error code：" + reason.name());
        configResultInfoTextView.setText(failedInfo);
    }

    /**
     * Clears the previous result before showing progress; the SmartLink callback later writes
     * success or failure and always dismisses the dialog.
     */
    private void execSmartLinkConfig() {
        configResultInfoTextView.setText("");
        wifiName = wifiNameEditText.getEditableText().toString();
        wifiPass = wifiPasswordEditText.getEditableText().toString();


        dialog.show();
        uSDKDeviceMgr.configDeviceBySmartLink(wifiName, wifiPass, 60,
                new IuSDKSmartLinkCallback() {

                    public void onSmartLinkCallback(final uSDKDevice deviceJustJoined,
                                                    final uSDKErrorConst reason) {
                        // Only RET_USDK_OK counts as success; every other value goes to
                        // showConfigFailedInfo.
                        if (reason == uSDKErrorConst.RET_USDK_OK) {

                            showDevice(deviceJustJoined);
                            // Binding is tried only when APPConstants.isRemote is set; otherwise
                            // configuration ends once the device is shown.
                            if (APPConstants.isRemote) {

                                bindDevice(deviceJustJoined);
                            }
                        } else {

                            showConfigFailedInfo(reason);
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Both fields are reset at each bindDevice call. Polling ends once isGetting is cleared or
     * times goes past 3.
     */
    volatile int times = 0;
    volatile boolean isGetting = true;

    public void bindDevice(final uSDKDevice device) {

        bindDialog = new LoadingDialog(SmartLinkConfigActivity.this);
        bindDialog.show("绑定中，请稍候。。。");
        APPConstants.log("设备绑定 devID=" + device.getDeviceId());
        times = 0;
        isGetting = true;
        new Thread(new Runnable() {
            public void run() {
                // Worked case: times takes the values 0, 1, 2 and 3, so up to four requests go out
                // 5 seconds apart. A failed reply gives up only if it arrives after times has
                // passed 3, for example while times is 4 during the last sleep.
                while (times <= 3 && isGetting) {
                    device.getDeviceBindInfo(HttpClient.token,
                            new IuSDKGetDeviceBindInfoCallback() {

                                @Override
                                public void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo) {
                                    // A reply that comes after the loop has ended (bound or
                                    // failed) is dropped, so the device is bound at most once.
                                    if (!isGetting) {
                                        return;
                                    }
                                    if (result == uSDKErrorConst.RET_USDK_OK) {
                                        // bindDialog stays on screen here; the handler closes it
                                        // when the bind result arrives as message 10001.
                                        DeviceUtils.bindDeviceForSafe(SmartLinkConfigActivity.this, handler,
                                                device, bindInfo);
                                        isGetting = false;
                                        // Setting times to 10 together with clearing isGetting
                                        // stops the loop at its next check.
                                        times = 10;
                                        APPConstants.log("=============bind key success " + isGetting);
                                    } else {
                                        APPConstants.log("=============bind key fail " + times);
                                        if (times > 3) {
                                            isGetting = false;
                                            bindDialog.dismiss();
                                            // The failure goes to the handler as what -10000, with
                                            // the SDK error as obj, so the toast is shown from the
                                            // handler's thread.
                                            Message msg = new Message();
                                            msg.obj = result;
                                            msg.what = -10000;
                                            handler.sendMessage(msg);
                                            times = 10;
                                        }
                                    }
                                }
                            });
                    // Counted per request sent, not per reply, because replies arrive
                    // asynchronously.
                    times++;
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 10004:
                    // Carries the device list reply requested after a successful bind.
                    DeviceUtils.processDeviceListResult(SmartLinkConfigActivity.this, (HttpResponse) msg.obj);
                    break;
                case -10000:
                    // -10000 comes from bindDevice when bind info could not be fetched; the toast
                    // appends the SDK error id.
                    Toast.makeText(getApplicationContext(), getString(R.string.get_sm_code) + "errid:" + ((uSDKErrorConst) msg.obj).getErrorId(), Toast.LENGTH_LONG).show();
                    break;
                // 设备绑定结果
                case 10001: {
                    HttpResponse result = (HttpResponse) msg.obj;

                    // Closed before the response is inspected, so every branch below leaves the
                    // dialog closed.
                    bindDialog.close();
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), R.string.bind_device_failed, Toast.LENGTH_LONG).show();
                    } else if (HttpURLConnection.HTTP_OK == result.getStatus()) {

                        String jsonString = result.getBody();
                        // An OK status with an empty body counts as a failure without looking at
                        // retCode.
                        if (TextUtils.isEmpty(jsonString)) {
                            bindDialog.close();
                            Toast.makeText(getApplicationContext(), R.string.bind_device_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!TextUtils.isEmpty(result.retCode) && result.retCode.equals(Const.R3RESULT_OK)) {
                            Toast.makeText(getApplicationContext(), R.string.bind_device_success, Toast.LENGTH_SHORT).show();
                            // A successful bind chains into a cloud device-list request, whose
                            // reply comes back to this handler as message 10004.
                            DeviceUtils.getDeviceListFromCloud(SmartLinkConfigActivity.this, handler);

                        } else {
                            bindDialog.close();
                            String str = getString(R.string.bind_device_failed_reason);
                            Toast.makeText(getApplicationContext(), str + result.retInfo, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        bindDialog.close();
                        Toast.makeText(getApplicationContext(), R.string.bind_device_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
}

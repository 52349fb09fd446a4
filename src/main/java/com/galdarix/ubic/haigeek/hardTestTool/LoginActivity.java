/*
 * Logs a user into the cloud service and picks which server environment requests go to, starting
 * the device SDK as soon as the screen is created. The environment radio buttons write shared
 * static settings in HttpClient and APPConstants (base URL, app key, port, domain, online flag)
 * that later requests read, and the chosen button id is persisted under "environment". Login
 * checks the input and passes the handler to DeviceUtils.login; its reply arrives as message 1,
 * which on success saves the credentials and asks for the device list, whose reply arrives as
 * message 10004 and opens MainActivity. The local button skips the cloud and opens MainActivity
 * once the SDK has started.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.DNSDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.ContextHelper;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.SharedPerUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;

import java.net.HttpURLConnection;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    EditText userNameEdt;
    EditText pwdEdt;
    String userName = "";
    String pwd = "";
    /**
     * Created by login(); both result handlers call close on it, so they rely on login having
     * shown it first.
     */
    LoadingDialog loadingDialog;
    RadioButton developBtn;
    RadioButton onLineBtn;
    /**
     * Last fixed environment chosen, 1 for develop and 2 for online, or 0 if neither;
     * onActivityResult re-checks that button when the custom screen returns unsaved.
     */
    int radioBtnBeforIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ContextHelper.getSingleInstance().init(getApplicationContext());
        initView();
        // The SDK starts asynchronously, so login and the local button check its state instead of
        // assuming it is running.
        startuSDK();
    }

    private void initView() {
        userNameEdt = (EditText) findViewById(R.id.userNameEdt);
        pwdEdt = (EditText) findViewById(R.id.pwdEdt);
        TextView versionText = (TextView) findViewById(R.id.version);
        String version = uSDKManager.getSingleInstance().getuSDKVersion();
        Log.d("uSDK", "uHardTestTools since 1.9.2,Support secure binding");
        Log.d("uSDK", "uHardTestTools since uSDK4.4.01,支持32位mac的smartlink配置");
        Log.d("uSDK", "uHardTestTools v 2.0.0 uws 支持开发者环境域名，修改界面描述文件下载程序");
        versionText.setText("uSDK" + version + " V2.0.0");
        // Prefills the fields with the values saved after the last successful login, or empty
        // strings when none exist.
        userName = (String) SharedPerUtils.get(this, "userName", "");
        pwd = (String) SharedPerUtils.get(this, "pwd", "");
        userNameEdt.setText(userName);
        pwdEdt.setText(pwd);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.local).setOnClickListener(this);
        findViewById(R.id.regist_new_user).setOnClickListener(this);
        findViewById(R.id.forget_passWord).setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.environmentRadioGroup);
        // Holds a radio button view id saved by the change listener, or 0 on first run; 0 matches
        // none of the branches below, so no environment is applied and APP_KEY keeps its current
        // value.
        int checkedId = (int) SharedPerUtils.get(this, "environment", 0);
        developBtn = (RadioButton) findViewById(R.id.environment_develop);
        onLineBtn = (RadioButton) findViewById(R.id.environment_online);

        RadioButton customEnvBtn = (RadioButton) findViewById(R.id.environment_custom);
        // A click listener rather than the group's change listener, so tapping Custom acts even
        // when it is already checked. The key applied by setCustom is then replaced with an empty
        // string, so the login button refuses to proceed until APP_KEY is set again, and message
        // 100 opens EnvCustomActivity.
        customEnvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCustom();
                APPConstants.APP_KEY = "";
                Message msg = new Message();
                msg.what = 100;
                msg.obj = v.getId();
                handler.sendMessage(msg);
                APPConstants.ISONLINEENV = false;
            }
        });
        if (checkedId == R.id.environment_develop) {
            developBtn.setChecked(true);
            radioBtnBeforIndex = 1;
            boolean isSaved = (boolean) SharedPerUtils.get(this, APPConstants.ISSAVEDNS, false);
            // On restore, the DNS dialog appears only until ISSAVEDNS is stored as true, whereas
            // choosing develop in the listener below always shows it.
            if (!isSaved) {
                showDnsDialog();
            }
            HttpClient.baseUrl = HttpClient.testUrl;
            APPConstants.APP_KEY = APPConstants.APP_KEY_DEVELOP;
            APPConstants.PMSPORT = APPConstants.PMSPORT_TEST;
            APPConstants.PSMDEMAIN = APPConstants.PSMDEMAIN_TEST;
            APPConstants.ISONLINEENV = false;
        } else if (checkedId == R.id.environment_online) {
            onLineBtn.setChecked(true);
            radioBtnBeforIndex = 2;
            HttpClient.baseUrl = HttpClient.onLineUrl;
            APPConstants.APP_KEY = APPConstants.APP_KEY_ONLINE;
            APPConstants.PMSPORT = APPConstants.PMSPORT_ONLINE;
            APPConstants.PSMDEMAIN = APPConstants.PSMDEMAIN_ONLINE;
            APPConstants.ISONLINEENV = true;
        } else if (checkedId == R.id.environment_custom) {
            customEnvBtn.setChecked(true);
            setCustom();
            APPConstants.ISONLINEENV = false;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.environment_develop) {
                    radioBtnBeforIndex = 1;
                    HttpClient.baseUrl = HttpClient.testUrl;
                    APPConstants.APP_KEY = APPConstants.APP_KEY_DEVELOP;
                    APPConstants.PMSPORT = APPConstants.PMSPORT_TEST;
                    APPConstants.PSMDEMAIN = APPConstants.PSMDEMAIN_TEST;
                    APPConstants.ISONLINEENV = false;
                    showDnsDialog();
                    Toast.makeText(getApplicationContext(), "使用开发环者境环境，需要进行dns转换。", Toast.LENGTH_LONG).show();
                } else if (checkedId == R.id.environment_online) {
                    APPConstants.ISONLINEENV = true;
                    radioBtnBeforIndex = 2;
                    HttpClient.baseUrl = HttpClient.onLineUrl;
                    APPConstants.APP_KEY = APPConstants.APP_KEY_ONLINE;
                    APPConstants.PMSPORT = APPConstants.PMSPORT_ONLINE;
                    APPConstants.PSMDEMAIN = APPConstants.PSMDEMAIN_ONLINE;
                }
                // Saved on every change, including Custom, whose settings are applied by its click
                // listener instead of here.
                SharedPerUtils.save(LoginActivity.this, "environment", checkedId);
            }
        });
    }

    private void showDnsDialog() {
        DNSDialog dialog = new DNSDialog(this);
        dialog.show();
    }

    /**
     * The saved environment name is itself used as the preference key for the app key; for
     * example, name "lab" reads the key stored under "lab". With no key stored, only a toast is
     * shown and the current settings stay. Otherwise requests go to the online URL, port and
     * domain with the custom key.
     */
    private void setCustom() {
        String inputEnvNameForSave = (String) SharedPerUtils.get(this, "custom_environment_name", "");
        String customAppkey = (String) SharedPerUtils.get(getApplicationContext(), inputEnvNameForSave, "");
        if (TextUtils.isEmpty(customAppkey)) {
            Toast.makeText(getApplicationContext(), R.string.input_appkey, Toast.LENGTH_LONG).show();
        } else {
            HttpClient.baseUrl = HttpClient.onLineUrl;
            APPConstants.APP_KEY = customAppkey;
            APPConstants.PMSPORT = APPConstants.PMSPORT_ONLINE;
            APPConstants.PSMDEMAIN = APPConstants.PSMDEMAIN_ONLINE;
        }
    }

    /**
     * Runs on the thread that built the activity and routes results. Message 1 carries the login
     * HttpResponse, 10004 the device-list HttpResponse (either may be null), and 100 the custom
     * button's view id.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                processLoginResult((HttpResponse) msg.obj);
            } else if (msg.what == 10004) {
                processDeviceListResult(LoginActivity.this, (HttpResponse) msg.obj);
            } else if (msg.what == 100) {
                int checkedId = (int) msg.obj;
                Intent intent = new Intent(LoginActivity.this, EnvCustomActivity.class);
                intent.putExtra("checkedId", checkedId);
                // Request code 101; onActivityResult looks only at the result code, 100.
                startActivityForResult(intent, 101);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                // APP_KEY is empty after the custom button clears it, or when no environment was
                // ever restored or chosen.
                if (TextUtils.isEmpty(APPConstants.APP_KEY)) {
                    Toast.makeText(getApplicationContext(), R.string.input_appkey, Toast.LENGTH_LONG).show();
                } else {
                    login();
                }

                break;
            case R.id.regist_new_user:
                goActivity(RegistUserActivity.class);
                break;
            case R.id.forget_passWord:
                goActivity(FindPasswordActivity.class);
                break;
            case R.id.local:
                // Cleared before the SDK check, so it stays false even when the SDK has not
                // started and this screen stays open.
                APPConstants.isRemote = false; // 直接进入离线模式
                uSDKState state = uSDKManager.getSingleInstance().getSDKState();
                if(state != uSDKState.STATE_STARTED){
                    Toast.makeText(getApplicationContext(), R.string.sdk_not_start, Toast.LENGTH_LONG).show();
                } else{
                    goActivity(MainActivity.class);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: network, SDK started, non-empty user name, name of exactly 11
     * characters, non-empty password. For example, a 10-digit name stops at the length check. Only
     * after all of them pass is the loading dialog shown and the request handed off.
     */
    private void login() {
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.check_phone_network, Toast.LENGTH_LONG).show();
            return;
        }
        uSDKState state = uSDKManager.getSingleInstance().getSDKState();
        if(state != uSDKState.STATE_STARTED){
            Toast.makeText(getApplicationContext(), R.string.sdk_not_start, Toast.LENGTH_LONG).show();
            return;
        }
        userName = userNameEdt.getText().toString();
        pwd = pwdEdt.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(getApplicationContext(), R.string.hint_login_mobile, Toast.LENGTH_LONG).show();
            return;
        }

        // Only the length is checked, so any 11 characters pass.
        if (userName.length() != 11){
            Toast.makeText(getApplicationContext(), R.string.mobileNum_is_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), R.string.hint_login_pwd, Toast.LENGTH_LONG).show();
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getString(R.string.logining));
        DeviceUtils.login(this, handler, userName, pwd);
    }

    public void processDeviceListResult(Context context, HttpResponse httpResponse) {
        // Closed first so that every outcome below dismisses the dialog that login opened.
        loadingDialog.close();
        if (httpResponse == null) {
            Toast.makeText(context, getString(R.string.get_device_list_faile), Toast.LENGTH_LONG).show();
            return;
        }

        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            String body = httpResponse.getBody();
            try {

                // Either of two ret codes counts as success; any other code shows the server's
                // retInfo and leaves the user on this screen.
                if (!Const.R3RESULT_OK.equals(httpResponse.retCode) && !"A00001-01003".equals(httpResponse.retCode)) {
                    Toast.makeText(context, getString(R.string.get_device_list_faile) + " " + httpResponse.retInfo,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Stored in a static that other screens read; a parse exception is caught
                    // below and reported as a toast.
                    APPConstants.remoteDeviceList = DeviceUtils.getDeviceListFromJson(body);
                    if (APPConstants.remoteDeviceList != null && APPConstants.remoteDeviceIDList.size() >= 0) {
                        APPConstants.accountDeviceList = DeviceUtils.getAccountDeviceList(body);
                    }
                    // Finishing this screen keeps back navigation from returning to login.
                    goActivity(MainActivity.class);
                    finish();

                }
            } catch (Exception e) {
                Toast.makeText(context, getString(R.string.get_device_list_faile) + " " + "exception",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, getString(R.string.get_device_list_faile), Toast.LENGTH_LONG).show();
        }
    }



    //启动sdk
    private void startuSDK() {

        // The dialog stays up until the startSDK callback closes it.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show(getString(R.string.sdk_startting));
        uSDKManager manager = uSDKManager.getSingleInstance();
        manager.init(getApplicationContext());
        uSDKDeviceManager.getSingleInstance().setKeepLocalOnline(true);
        //log初始化
        manager.initLog(uSDKLogLevelConst.USDK_LOG_DEBUG, false, new IuSDKCallback() {
            // The result of log setup is ignored.
            public void onCallback(uSDKErrorConst result) {
            }
        });
        //sdk 启动
        manager.startSDK(new IuSDKCallback() {
            public void onCallback(uSDKErrorConst result) {
                dialog.close();
                // On failure the SDK stays unstarted, so login and the local button later refuse
                // with sdk_not_start.
                if (result != uSDKErrorConst.RET_USDK_OK) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.sdk_started_failed) + result , Toast.LENGTH_LONG).show();
                }
            }
        });

        manager.enableFeatures(uSDKManager.SDK_FEATURE_NONE);
    }


    /**
     * Success means status 200, a non-empty body and retCode equal to R3RESULT_OK. That path keeps
     * the loading dialog open and chains to the device-list request, whose handler closes it.
     * Every other path closes the dialog and shows a retry toast, with retInfo appended when the
     * server answered with another code.
     */
    private void processLoginResult(HttpResponse response) {
        if (response == null) {
            Toast.makeText(getApplicationContext(), R.string.login_request_failed_retry, Toast.LENGTH_LONG).show();
            loadingDialog.close();
        } else if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            String bodyContent = response.getBody();
            if (TextUtils.isEmpty(bodyContent)) {
                loadingDialog.close();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.login_request_failed_retry), Toast.LENGTH_LONG).show();
            } else if (response.retCode.equals(Const.R3RESULT_OK)) {
                // Marks remote mode and saves the entered credentials so initView prefills them
                // next time.
                APPConstants.isRemote = true;
                SharedPerUtils.save(this, "userName", userName);
                SharedPerUtils.save(this, "pwd", pwd);
                DeviceUtils.getDeviceListFromCloud(this, handler);
            } else {
                loadingDialog.close();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.login_request_failed_retry)  + " " + response.retInfo, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            loadingDialog.close();
            Toast.makeText(getApplicationContext(), getString(R.string.login_request_failed_retry), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void goActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * Result code 100 with isSaved false means the custom screen closed without a saved key. The
     * previous develop or online button is re-checked, which fires the group listener and
     * re-applies that environment's settings; for develop this shows the DNS dialog again. With
     * index 0, Custom stays checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 100)
        {
            boolean isSave = data.getBooleanExtra("isSaved", false);
            if(!isSave){
                if(radioBtnBeforIndex == 1){
                    developBtn.setChecked(true);
                }
                else if(radioBtnBeforIndex == 2){
                    onLineBtn.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}

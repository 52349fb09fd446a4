/*
 * Lets a tester type a Wi‑Fi name and password, with the name prefilled from the current network,
 * and on a button press calls WifiUtils.connectToWifi and prints the boolean it returns.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.utis.WifiUtils;

/**
 * wifi连接测试
 */
public class WifiTestActivity extends Activity {
    EditText wifiEdt, pwdEdt;
    TextView showText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifitest);
        wifiEdt = (EditText) findViewById(R.id.wifinameedt);
        pwdEdt = (EditText) findViewById(R.id.pwdedt);
        showText = (TextView) findViewById(R.id.showText);
        // Only a starting value; the tester can overwrite it before pressing the button.
        wifiEdt.setText(WifiUtils.getCurrentWifiName(this));
        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as typed: network names and passwords may contain spaces.
                String ssid = wifiEdt.getText().toString();
                String pwd = pwdEdt.getText().toString();
                // Both fields are passed exactly as read, including empty strings.
                boolean accepted = WifiUtils.connectToWifi(WifiTestActivity.this, ssid, pwd);
                // Shows only the boolean returned by connectToWifi.
                showText.setText("执行结果：" + accepted);
            }
        });

    }
}

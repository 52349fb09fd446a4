package com.galdarix.ubic.haigeek.hardTestTool.utis.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;

/**
 * Joins scanned networks, such as a device's SoftAP hotspot, and reports the current connection.
 */
public class WifiAdmin {
    private static WifiAdmin instance;

    private WifiManager mWifiManager;

    private WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        if (instance == null) {
            instance = new WifiAdmin(context);
        }
        return instance;
    }

    /**
     * Builds a configuration from the scan result's security (open, WEP or WPA/WPA2-PSK), adds it
     * and switches to it. A null password is used for open hotspots.
     */
    public boolean connectToNewNetwork(ScanResult scanResult, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (capabilities.contains("PSK")) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = mWifiManager.addNetwork(config);
        APPConstants.log("connectToNewNetwork " + scanResult.SSID + " netId=" + netId);
        return mWifiManager.enableNetwork(netId, true);
    }

    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }
}

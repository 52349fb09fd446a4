/*
 * Keeps one process-wide WifiAdmin that holds the application context, hands a scan result's SSID
 * to WifiUtils.connectToWifi and reads the current WifiInfo from the WifiManager.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.ubic.haigeek.hardTestTool.utis.WifiUtils;

/**
 * Joins scanned networks, such as a device's SoftAP hotspot, and reports the current connection.
 */
public class WifiAdmin {
    private static WifiAdmin instance;

    private Context mContext;

    private WifiAdmin(Context context) {
        // Only the application context is kept, so the singleton keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        // The context passed on the first call is the one kept; later callers' contexts are
        // ignored.
        if (instance == null) {
            instance = new WifiAdmin(context);
        }
        return instance;
    }

    /**
     * Adds the network and switches to it, as WifiUtils.connectToWifi does; a null password is
     * for open hotspots.
     */
    public boolean connectToNewNetwork(ScanResult scanResult, String password) {
        return WifiUtils.connectToWifi(mContext, scanResult.SSID, password);
    }

    public WifiInfo getCurrentWifiInfo() {
        return ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }
}

/*
 * Reads the SSID of the phone's current Wi-Fi connection and joins a network by building a
 * WifiConfiguration and enabling it, both through the application context's WifiManager.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Current Wi-Fi name and joining a network by SSID and password.
 */
public class WifiUtils {

    /**
     * SSID of the current Wi-Fi without the surrounding quotes; "" when the phone is on no Wi-Fi.
     */
    public static String getCurrentWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // replaceAll strips every double quote, including any inside the name itself, not only the
        // pair the system puts around it.
        String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        // Reported while Wi-Fi is off or not connected.
        if ("<unknown ssid>".equals(ssid)) {
            ssid = "";
        }
        return ssid;
    }

    /**
     * Adds the network (WPA-PSK, or open when pwd is empty) and switches to it. Returns whether
     * the switch was accepted, not whether the phone has joined yet.
     */
    public static boolean connectToWifi(Context context, String ssid, String pwd) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the WPA passphrase wrapped in double quotes; a
        // null or empty pwd takes the open-network branch.
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        // addNetwork returns -1 when the network can't be added; that id is logged and then passed
        // to enableNetwork unchanged.
        int netId = wifiManager.addNetwork(config);
        APPConstants.log("connectToWifi " + ssid + " netId=" + netId);
        return wifiManager.enableNetwork(netId, true);
    }
}

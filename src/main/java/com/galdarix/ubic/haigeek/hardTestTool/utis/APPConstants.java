/*
 * Holds app-wide mutable state as plain static fields that any code reads and writes, with only
 * the page registry using a concurrent map. Login and environment screens overwrite the
 * environment fields. Pages register themselves by class name, so code without a reference to a
 * page can still look it up.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.app.Activity;
import android.util.Log;

import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Global app state: the cloud environment (app key, gateway domain and port), the login mode, the
 * SoftAP mode, the device lists of the cloud account, a debug log and a registry of the live
 * command/alarm pages.
 */
public class APPConstants {
    private static final String TAG = "uHardTestTools";

    /**
     * Both keys are 32 characters; EnvCustomActivity accepts only keys of that length.
     */
    public static final String APP_KEY_DEVELOP = "YOUR_DEVELOP_APP_KEY_00000000000";
    public static final String APP_KEY_ONLINE = "YOUR_ONLINE_APP_KEY_000000000000";

    /**
     * 用户接入网关域名
     */
    public static final String PSMDEMAIN_TEST = "gateway-test.example";
    public static final String PSMDEMAIN_ONLINE = "gateway.example";

    /**
     * 用户接入网关端口
     */
    public static final int PMSPORT_TEST = 56801;
    public static final int PMSPORT_ONLINE = 56800;

    /**
     * Until LoginActivity or EnvCustomActivity picks an environment, the online one applies.
     */
    public static String APP_KEY = APP_KEY_ONLINE;
    public static String PSMDEMAIN = PSMDEMAIN_ONLINE;
    public static int PMSPORT = PMSPORT_ONLINE;
    public static boolean ISONLINEENV = true;

    /**
     * SharedPreferences key: true once the user asked DNSDialog not to show again.
     */
    public static final String ISSAVEDNS = "isSaveDNS";

    /**
     * true after a cloud login, false in local mode.
     */
    public static boolean isRemote = false;

    /**
     * SoftAP: true joins the device hotspot from the app, false leaves it to the user.
     */
    public static boolean isAutoConfig = true;

    /**
     * Devices of the cloud account, as passed to connectToGateway.
     */
    public static ArrayList<uSDKDeviceInfo> remoteDeviceList = new ArrayList<uSDKDeviceInfo>();

    /**
     * Ids of the devices of the cloud account.
     */
    public static ArrayList<String> remoteDeviceIDList = new ArrayList<String>();

    /**
     * The "devices" array of the last device list reply; null before login and after logout.
     */
    public static JSONArray accountDeviceList;

    /**
     * Live pages by simple class name. Written on the UI thread, read on the SDK callback path.
     */
    private static Map<String, Activity> activityMap = new ConcurrentHashMap<String, Activity>();

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.d.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void addActivity(Activity activity) {
        // Keyed by simple class name, so a second page of the same class replaces the first in the
        // map.
        activityMap.put(activity.getClass().getSimpleName(), activity);
    }

    /**
     * Removes the entry only if it still points at this activity, so a newer page of the same
     * class stays registered.
     */
    public static void removeActivity(Activity activity) {
        activityMap.remove(activity.getClass().getSimpleName(), activity);
    }

    /**
     * Returns null when no page of that class is alive.
     */
    public static Activity getActivityByName(String name) {
        // The page returned stays registered until removeActivity runs for it, even if it is
        // already finishing.
        return activityMap.get(name);
    }
}

/*
 * Static helpers that fetch account and device data from the cloud, cache it in shared
 * APPConstants fields, and turn device type names and statuses into display text and icons. Each
 * HTTP helper runs its request on a new thread and reports back by sending the given Handler a
 * Message whose what code names the request and whose obj is the HttpResponse, which stays null if
 * the request throws. A device-list response goes through processDeviceListResult, which fills
 * remoteDeviceList, remoteDeviceIDList and accountDeviceList. connectToCloud, getBindDeviceList,
 * isBindedDevice and getAccountJsonDeviceItem then read those fields, so they see whatever the
 * last parse stored. The two type-name lookups build their static tables on first use and reuse
 * them afterwards.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.https.MakeRequsetJson;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Prefix table for getDeviceTypeByWifi, mapping a name prefix to a string resource id; null
     * until the first call fills it.
     */
    private static Map<String, Integer> map;
    /**
     * Prefix table for getDeviceTypeByValue, keyed by Chinese type names instead of code prefixes;
     * filled lazily like map.
     */
    private static Map<String, Integer> deviceTypeMap;

    /**
     * 通过Json结构获取用户账户下的设备列表
     *
     * @param httpResponse　向服务器用户登录或者获取用户设备列表请求返回的响应
     * @return　设备信息列表
     */
    public static ArrayList<uSDKDeviceInfo> getDeviceListFromJson(String httpResponse) {

        // Stays null if the body is not valid JSON or has no "devices" array, in which case the
        // method returns an empty list.
        JSONArray jsonArry = null;


        try {
            JSONObject jsonRootObject = new JSONObject(httpResponse);
            jsonArry = jsonRootObject.getJSONArray("devices");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ArrayList<uSDKDeviceInfo> deviceList = new ArrayList<uSDKDeviceInfo>();
        APPConstants.remoteDeviceIDList.clear();

        if (jsonArry != null) {
            for (int i = 0; i < jsonArry.length(); i++) {
                // Each item is parsed in its own try, so an item lacking "id", "typeInfo" or
                // "typeId" throws, is skipped, and the remaining items are still added.
                try {
                    JSONObject deviceItemJson = (JSONObject) jsonArry.get(i);
                    String deviceIdJsonValue = deviceItemJson.getString("id");

                    JSONObject deviceTypeJsonValue = deviceItemJson.getJSONObject("typeInfo");
                    String deviceUplusId = null;
                    if (deviceTypeJsonValue != null) {
                        deviceUplusId = deviceTypeJsonValue.getString("typeId");
                    }

                    uSDKDeviceInfo remoteCtrledDeviceInfo =
                            new uSDKDeviceInfo(deviceIdJsonValue, deviceUplusId, true);
                    deviceList.add(remoteCtrledDeviceInfo);
                    // remoteDeviceIDList is kept in step with deviceList here so isBindedDevice
                    // and getBindDeviceList can test membership by ID string alone.
                    APPConstants.remoteDeviceIDList.add(deviceIdJsonValue);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Also publishes the list; processDeviceListResult assigns the same returned list
            // again.
            APPConstants.remoteDeviceList = deviceList;
        }
        return deviceList;
    }

    /**
     * 返回响应中的 "devices" 数组，每一项包含 id、typeInfo、deviceModules 等字段，
     * deviceModules 中 moduleType 为 wifimodule 的模块在 moduleInfos 里带有软硬件版本。
     *
     * @param httpResponse 服务器返回的设备以及设备属性列表
     * @return
     */
    public static JSONArray getAccountDeviceList(String httpResponse) {

        // Returns the raw "devices" array, or null when the body cannot be parsed or has no such
        // array; getAccountJsonDeviceItem treats null as no data.
        JSONArray jsonArry = null;


        try {
            JSONObject jsonRootObject = new JSONObject(httpResponse);
            jsonArry = jsonRootObject.getJSONArray("devices");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonArry;
    }

    /**
     * Connects the device manager to the gateway with HttpClient.token and the devices in
     * remoteDeviceList, so the list must already be filled by processDeviceListResult for those
     * devices to be included; the outcome is only shown as a toast.
     */
    public static void connectToCloud(final Context context) {
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        APPConstants.log(APPConstants.PSMDEMAIN + "=" + APPConstants.PMSPORT);
        APPConstants.log("远程登录设备列表=" + APPConstants.remoteDeviceList.size());
        deviceManager.connectToGateway(
                HttpClient.token, APPConstants.PSMDEMAIN, APPConstants.PMSPORT,
                APPConstants.remoteDeviceList,
                new IuSDKCallback() {

                    @Override
                    public void onCallback(uSDKErrorConst result) {
                        // Any result other than RET_USDK_OK counts as failure and its enum value
                        // is appended to the toast text.
                        if (result != uSDKErrorConst.RET_USDK_OK) {
                            APPConstants.log("连接用户接入网关，返回结果" + result);
                            Toast.makeText(context, context.getString(R.string.connect_gateWay_failed) + result,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.connect_gateway_success, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Same gateway connection as connectToCloud, but on success also disconnects every device in
     * selectedDeviceMap; on failure nothing is disconnected.
     */
    public static void connectToCloudAndDisConnetDevice(final Context context, final Map<String, uSDKDevice> selectedDeviceMap) {
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        APPConstants.log(APPConstants.PSMDEMAIN + "=" + APPConstants.PMSPORT);
        APPConstants.log("connectToCloudAndDisConnetDevice远程登录设备列表=" + APPConstants.remoteDeviceList.size());
        deviceManager.connectToGateway(
                HttpClient.token, APPConstants.PSMDEMAIN, APPConstants.PMSPORT,
                APPConstants.remoteDeviceList,
                new IuSDKCallback() {

                    @Override
                    public void onCallback(uSDKErrorConst result) {
                        if (result != uSDKErrorConst.RET_USDK_OK) {
                            APPConstants.log("连接用户接入网关，返回结果" + result);
                            Toast.makeText(context, context.getString(R.string.connect_gateWay_failed) + result,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.connect_gateway_success, Toast.LENGTH_LONG)
                                    .show();

                            //断开已经选择的设备
                            if (!selectedDeviceMap.isEmpty()) {
                                for (String key : selectedDeviceMap.keySet()) {
                                    final uSDKDevice dev = selectedDeviceMap.get(key);
                                    if (dev != null) {
                                        // Each disconnect is asynchronous and independent; its
                                        // result is only logged, so callers learn nothing about
                                        // individual failures.
                                        dev.disconnect(new IuSDKCallback() {

                                            @Override
                                            public void onCallback(uSDKErrorConst ret) {
                                                APPConstants.log(dev.getDeviceId() + " 设备断开连接结果" + ret.name());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Posts what = 1 with the login HttpResponse, or null if doRequest threw; the handler must
     * check for null before reading it.
     */
    public static void login(final Context context, final Handler handler, final String userName, final String pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = MakeRequsetJson.buildLoginContent(userName, pwd);
                HttpResponse response = null;
                try {
                    response = HttpClient.getInstance().doRequest(context, "/openapi/v2/user/login", 1,
                            content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends the bind request for one device to BIND_DEVICE_SAFE_URL and posts what = 10001; the
     * device ID is passed for both of the first two content arguments.
     */
    public static void bindDeviceForSafe(final Context context, final Handler handler,
                                         final uSDKDevice device,
                                         final String bindInfo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse res = null;
                try {
                    String content =
                            MakeRequsetJson.buildBindDeviceContent(device.getDeviceId(),
                                    device.getDeviceId(), bindInfo);
                    APPConstants.log(content);
                    APPConstants.log(HttpClient.BIND_DEVICE_SAFE_URL);
                    res =
                            HttpClient.getInstance().doRequest(context,
                                    HttpClient.BIND_DEVICE_SAFE_URL, 1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = 10001;
                message.obj = res;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Requests a password-reset code for the mobile number and posts what = 10009 with the
     * response or null.
     */
    public static void getResetPWDCode(final Context context, final Handler handler,
                                       final String mobile) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = MakeRequsetJson.buildResetPWDCodeContent(mobile);
                HttpResponse response = null;
                try {
                    response =
                            HttpClient.getInstance().doRequest(context,
                                    "/openapi/v2/user/applyReset", 1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 10009;
                message.obj = response;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Submits the new password together with the code obtained through getResetPWDCode and posts
     * what = 10010.
     */
    public static void resetPWD(final Context context, final Handler handler, final String mobile,
                                final String newPwd, final String activateCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = MakeRequsetJson
                        .buildResetPWDContent(mobile, newPwd, activateCode);
                HttpResponse response = null;
                try {
                    response =
                            HttpClient.getInstance().doRequest(context,
                                    "/openapi/v2/user/reset", 1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 10010;
                message.obj = response;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Unbinds one device through a path that embeds its ID and posts what = 10002, the same code
     * unBindDevices uses.
     */
    public static void unBindSafeDevices(final Context context, final Handler handler,
                                         final String deviceID) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = MakeRequsetJson.buildUnBindDeviceContent(deviceID);
                HttpResponse res = null;
                try {
                    res =
                            HttpClient.getInstance().doRequest(context,
                                    "/uds/v1/protected/" + deviceID + "/unbindDevice", 1,
                                    content);
                    // Tags the response with its device so a handler receiving several 10002
                    // messages can tell which device each one concerns.
                    res.setDeviceID(deviceID);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = 10002;
                message.obj = res;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Unbinds each listed device one after another on a single thread, posting one what = 10002
     * message per device in list order; an empty list posts nothing.
     */
    public static void unBindDevices(final Context context, final Handler handler,
                                     final ArrayList<String> deviceIDList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String deviceID : deviceIDList) {

                    String content = MakeRequsetJson.buildUnBindDeviceContent(deviceID);
                    HttpResponse res = null;
                    try {
                        res =
                                HttpClient.getInstance().doRequest(context,
                                        "/openapi/v2/device/unbind", 1, content);
                        // Runs only if doRequest did not throw; otherwise res stays null and the
                        // message carries no device ID.
                        res.setDeviceID(deviceID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 10002;
                    message.obj = res;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }



    /**
     * Sends the logout request with an empty body and posts what = 10003.
     */
    public static void logout(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse res = null;
                try {
                    res =
                            HttpClient.getInstance().doRequest(context, "/openapi/v2/user/logout", 1,
                                    "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 10003;
                message.obj = res;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Requests an activation code for the mobile number and posts what = 10007; the code is later
     * passed to registerAndLoginUser.
     */
    public static void getApplyActivationCode(final Context context, final Handler handler,
                                              final String mobile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = MakeRequsetJson.buildApplyActivationCodeContent(mobile);
                HttpResponse res = null;
                try {
                    res =
                            HttpClient.getInstance().doRequest(context,
                                    "/openapi/v2/user/applyActivationCode", 1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = 10007;
                message.obj = res;
                handler.sendMessage(message);
            }

        }).start();

    }

    /**
     * Registers and logs in with the mobile number, password and activation code in one request,
     * posting what = 10008.
     */
    public static void registerAndLoginUser(final Context context, final Handler handler,
                                            final String mobile, final String password, final String activateCode) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String content =
                        MakeRequsetJson.buildRegisterAndloginContent(mobile, password, activateCode);
                HttpResponse res = null;
                try {
                    res =
                            HttpClient.getInstance().doRequest(context,
                                    "/openapi/v2/user/registerAndlogin", 1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 10008;
                message.obj = res;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Queries the account's device list and posts what = 10004; the response, null included, is
     * the input that processDeviceListResult accepts.
     */
    public static void getDeviceListFromCloud(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                try {
                    response =
                            HttpClient.getInstance().doRequest(context, "/openapi/v2/device/queryList",
                                    1, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = 10004;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Parses a device-list response into the shared APPConstants lists, or shows a failure toast;
     * it touches Toast and Context, so it belongs on the thread that handles the Message.
     */
    public static void processDeviceListResult(final Context context, final HttpResponse response) {
        if (response == null) {
            Toast.makeText(context, context.getString(R.string.get_device_list_faile), Toast.LENGTH_LONG)
                    .show();
        } else if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            String deviceListStr = response.getBody();
            try {
                // Two retCode values are accepted as success; any other retCode leaves the shared
                // lists unchanged and shows the failure toast.
                if (Const.R3RESULT_OK.equals(response.retCode) || "A00001-01003".equals(response.retCode)) {
                    // If the body has no "devices" array this sets remoteDeviceList to the empty
                    // list getDeviceListFromJson returns, so stale devices are dropped.
                    APPConstants.remoteDeviceList = getDeviceListFromJson(deviceListStr);
                    // 将用户帐户下的所有远程登录设备的属性保存在JSONArray accountDeviceList中
                    if (APPConstants.remoteDeviceList != null
                            && APPConstants.remoteDeviceIDList.size() >= 0) {
                        // Parses the same body again to keep the full JSON items, including module
                        // versions, for getAccountJsonDeviceItem.
                        APPConstants.accountDeviceList = getAccountDeviceList(deviceListStr);
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.get_device_list_faile), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.get_device_list_faile), Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
            }
        } else {

            Toast.makeText(context, context.getString(R.string.get_device_list_faile) + "code：" + response.getStatus(), Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Maps a name that begins with a type code prefix such as "U-AC" to a localized type label,
     * falling back to the SMART_HOME label; typeValue must not be null because startsWith is
     * called on it.
     */
    public static String getDeviceTypeByWifi(Context context, String typeValue) {
        String title = "";

        // The table is built only once; later calls reuse it.
        if (map == null || map.isEmpty()) {
            map = new HashMap<String, Integer>();
            map.put("U-RFR", R.string.FRIDGE);//U-RFR	冰箱
            map.put("U-AC", R.string.AIRCONDITION);//U-AC	空调
            map.put("U-WM", R.string.PULSATOR_WASHING_MACHINE);//U-WM	波轮洗衣机
            map.put("U-WM", R.string.DRUM_WASHING_MACHINE);//U-WM	滚筒洗衣机
            map.put("U-EWH", R.string.WATER_HEATER);//U-EWH	热水器
            map.put("U-MWO", R.string.MICRO_WAVE_OVEN);//U-MWO	微波炉
            map.put("U-CELL", R.string.WINE_CABINET);//U-CELL	酒柜
            map.put("U-RH", R.string.RANGE_HOOD);//U-RH	油烟机
            map.put("U-DW", R.string.DISH_WASHING_MACHINE);//U-DW	洗碗机
            map.put("U-DTC", R.string.DISINFECTION_CABINET);//U-DTC	消毒柜
            map.put("U-BAC", R.string.COMMERCIAL_AIRCONDITION);//U-BAC	商用空调
            map.put("U-TV", R.string.TV);//U-TV	电视
            map.put("U-ETM", R.string.HOME_ENTERTAINMENT_EQUIPMENT);//U-ETM	家庭娱乐设备
            map.put("U-LIGHT", R.string.LIGHTING);//U-LIGHT	灯光照明
            map.put("U-SECU", R.string.SECURITY_EQUIPMENT);//U-SECU	安全防范设备
            map.put("U-VM", R.string.VIDEO_SURVEILLANCE);//U-VM	视频监控
            map.put("U-SEN", R.string.SENSOR);//U-SEN	传感器
            map.put("U-SH", R.string.SMART_HOME);//U-SH	智能家居
            map.put("U-HC", R.string.MEDICAL_CARE);//U-HC	医疗保健
            map.put("U-IC", R.string.REFRIDGERATOR);//U-IC	冷柜
            map.put("U-MED", R.string.MEDICAL_CABINET);//U-MED	医用柜
            map.put("U-GWH", R.string.GAS_WATER_HEATER);//U-GWH	燃气热水器
            map.put("U-BWH", R.string.HEATING_FURNACE);//U-BWH	采暖炉
            map.put("U-SO", R.string.STEAM_BOX);//U-SO	蒸箱
            map.put("U-CM", R.string.COFFEE_MAKER);//U-CM	咖啡机
            map.put("U-WD", R.string.WATER_MACHINE);//U-WD	饮水机
            map.put("U-CU", R.string.COOKING);//U-CU	灶具
            map.put("U-OV", R.string.OVEN);//U-OV	烤箱
            map.put("U-SWH", R.string.SOLAR_WATER_HEATER);//U-SWH	太阳能热水器
            map.put("U-HWH", R.string.HEAT_PUMP);//U-HWH	热泵
            map.put("U-AIC", R.string.AIR_PURIFIER);//U-AIC	空气净化器
        }
        APPConstants.log("wifiName=" + typeValue);
        int resId = -1;
        //以命名规则来匹配的算法
        Set<String> keyset = map.keySet();
        // Iteration follows HashMap order, so the first matching prefix wins; no key here is a
        // prefix of another, so at most one can match, and new keys must keep that true for the
        // result to stay predictable.
        for (String key : keyset) {
            if (typeValue.startsWith(key)) {
                resId = map.get(key);
                break;
            }
        }
        // Example: "U-ACxyz" matches "U-AC" and returns the AIRCONDITION string, while "ABC"
        // matches nothing and returns the SMART_HOME string.
        if (resId == -1) {
            //获取不到的时候取智能家居
            title = context.getString(R.string.SMART_HOME);
        } else {
            title = context.getString(resId);
            APPConstants.log("tag=" + title);
            // An empty resource string also falls back to SMART_HOME, so callers never receive an
            // empty label.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.SMART_HOME);
            }
        }
        return title;
    }

    /**
     * Same prefix lookup as getDeviceTypeByWifi but keyed by Chinese type names; for example a
     * value starting with "空气净化器" yields the AIR_PURIFIER string, and a null typeValue throws.
     */
    public static String getDeviceTypeByValue(Context context, String typeValue) {
        String title;

        if (deviceTypeMap == null || deviceTypeMap.isEmpty()) {
            deviceTypeMap = new HashMap<String, Integer>();
            deviceTypeMap.put("冰箱", R.string.FRIDGE);
            deviceTypeMap.put("分体空调", R.string.SPLIT_AIRCONDITION);
            deviceTypeMap.put("波轮洗衣机", R.string.PULSATOR_WASHING_MACHINE);
            deviceTypeMap.put("滚筒洗衣机", R.string.DRUM_WASHING_MACHINE);
            deviceTypeMap.put("热水器", R.string.WATER_HEATER);
            deviceTypeMap.put("微波炉", R.string.MICRO_WAVE_OVEN);
            deviceTypeMap.put("酒柜", R.string.WINE_CABINET);
            deviceTypeMap.put("油烟机", R.string.RANGE_HOOD);//U-RH	油烟机
            deviceTypeMap.put("洗碗机", R.string.DISH_WASHING_MACHINE);
            deviceTypeMap.put("消毒柜", R.string.DISINFECTION_CABINET);
            deviceTypeMap.put("商用空调", R.string.COMMERCIAL_AIRCONDITION);//U-BAC	商用空调
            deviceTypeMap.put("电视", R.string.TV);//U-TV	电视
            deviceTypeMap.put("娱乐设备", R.string.HOME_ENTERTAINMENT_EQUIPMENT);//U-ETM	家庭娱乐设备
            deviceTypeMap.put("灯光照明", R.string.LIGHTING);//U-LIGHT	灯光照明
            deviceTypeMap.put("安全防范", R.string.SECURITY_EQUIPMENT);//U-SECU	安全防范设备
            deviceTypeMap.put("视频监控", R.string.VIDEO_SURVEILLANCE);//U-VM	视频监控
            deviceTypeMap.put("传感器", R.string.SENSOR);//U-SEN	传感器
            deviceTypeMap.put("智能家居", R.string.SMART_HOME);//U-SH	智能家居
            deviceTypeMap.put("医疗保健", R.string.MEDICAL_CARE);//U-HC	医疗保健
            deviceTypeMap.put("冷柜", R.string.REFRIDGERATOR);//U-IC	冷柜
            deviceTypeMap.put("医用柜", R.string.MEDICAL_CABINET);//U-MED	医用柜
            deviceTypeMap.put("燃气热水器", R.string.GAS_WATER_HEATER);//U-GWH	燃气热水器
            deviceTypeMap.put("采暖炉", R.string.HEATING_FURNACE);//U-BWH	采暖炉
            deviceTypeMap.put("蒸箱", R.string.STEAM_BOX);//U-SO	蒸箱
            deviceTypeMap.put("咖啡机", R.string.COFFEE_MAKER);//U-CM	咖啡机
            deviceTypeMap.put("饮水机", R.string.WATER_MACHINE);//U-WD	饮水机
            deviceTypeMap.put("灶具", R.string.COOKING);//U-CU	灶具
            deviceTypeMap.put("烤箱", R.string.OVEN);//U-OV	烤箱
            deviceTypeMap.put("净水机", R.string.WATER_PURIFIER);
            deviceTypeMap.put("太阳能热水器", R.string.SOLAR_WATER_HEATER);//U-SWH	太阳能热水器
            deviceTypeMap.put("热泵", R.string.HEAT_PUMP);//U-HWH	热泵
            deviceTypeMap.put("空气净化器", R.string.AIR_PURIFIER);//U-AIC	空气净化器
        }

        int resId = -1;
        //以命名规则来匹配的算法
        Set<String> keyset = deviceTypeMap.keySet();
        // As with the other table, no key is a prefix of another, so HashMap iteration order does
        // not change which key matches.
        for (String key : keyset) {
            if (typeValue.startsWith(key)) {
                resId = deviceTypeMap.get(key);
                break;
            }
        }
        if (resId == -1) {
            //获取不到的时候取智能家居
            title = context.getString(R.string.SMART_HOME);
        } else {
            title = context.getString(resId);
            APPConstants.log("tag=" + title);
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.SMART_HOME);
            }
        }

        return title;
    }

    /**
     * Returns the state icon for a device status; null or any status not listed keeps the
     * unconnect drawable.
     */
    public static int getDrawableIdByStatu(uSDKDeviceStatusConst statu) {
        int colorId = R.drawable.device_state_unconnect;
        if (statu == uSDKDeviceStatusConst.STATUS_CONNECTED) {
            colorId = R.drawable.device_state_connected;
        } else if (statu == uSDKDeviceStatusConst.STATUS_CONNECTING) {
            colorId = R.drawable.device_state_connecting;
        } else if (statu == uSDKDeviceStatusConst.STATUS_OFFLINE) {
            colorId = R.drawable.device_state_connect_fail;
        } else if (statu == uSDKDeviceStatusConst.STATUS_READY) {
            colorId = R.drawable.device_state_connected;
        } else if (statu == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
            colorId = R.drawable.device_state_connect_unknown;
        }
        return colorId;
    }

    /**
     * Returns the localized status text; null or any status not listed keeps the dev_unknown text.
     */
    public static String getDeviceStatu(Context context, uSDKDeviceStatusConst statu) {
        String state = context.getString(R.string.dev_unknown);
        if (statu == uSDKDeviceStatusConst.STATUS_CONNECTED) {
            state = context.getString(R.string.state_connected);
        } else if (statu == uSDKDeviceStatusConst.STATUS_CONNECTING) {
            state = context.getString(R.string.state_connecting);
        } else if (statu == uSDKDeviceStatusConst.STATUS_OFFLINE) {
            state = context.getString(R.string.state_offline);
        } else if (statu == uSDKDeviceStatusConst.STATUS_READY) {
            state = context.getString(R.string.state_ready);
        } else if (statu == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
            state = context.getString(R.string.state_unconnect);
        }
        return state;
    }

    /**
     * Splits the device manager's local devices by membership in remoteDeviceIDList: isBind true
     * returns those whose IDs are not in the account list, false returns those that are.
     */
    public static ArrayList<uSDKDevice> getBindDeviceList(boolean isBind) {
        ArrayList<uSDKDevice> allList = uSDKDeviceManager.getSingleInstance().getDeviceList();
        ArrayList<uSDKDevice> tagList = new ArrayList<uSDKDevice>();
        for (final uSDKDevice dev : allList) {
            String deviceId = dev.getDeviceId();
            if (isBind) {
                // Membership is tested against the list filled by the last getDeviceListFromJson
                // call, so before any device-list fetch every device lands in the true branch
                // result.
                if (!APPConstants.remoteDeviceIDList.contains(deviceId)) {
                    tagList.add(dev);
                }
            } else {
                if (APPConstants.remoteDeviceIDList.contains(deviceId)) {
                    tagList.add(dev);
                }
            }
        }
        return tagList;
    }

    /**
     * True only for a non-empty ID found in remoteDeviceIDList, and false whenever
     * remoteDeviceList is empty even if the ID list still has entries.
     */
    public static boolean isBindedDevice(String deviceId) {

        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (APPConstants.remoteDeviceList.isEmpty()) {
            return false;
        }
        return APPConstants.remoteDeviceIDList.contains(deviceId);

    }

    /**
     * Finds the account item whose "id" equals deviceId and collects its wifimodule software and
     * hardware versions into a map with keys "softwareVers", "hardwareVers" and "deviceId";
     * returns null if there is no account data or no matching item.
     */
    public static Map<String, String> getAccountJsonDeviceItem(String deviceId) {
        JSONObject accountJsonDeviceItem = null;
        Map<String, String> returnedDeviceitemMap = null;
        if (APPConstants.accountDeviceList == null) {
            return null;
        }

        //查询
        for (int i = 0; i < APPConstants.accountDeviceList.length(); i++) {
            try {
                //获取AccountJsonDeviceItem
                accountJsonDeviceItem = (JSONObject) APPConstants.accountDeviceList.get(i);
                String deviceIdOfAccountJsonDeviceItem = accountJsonDeviceItem.getString("id");
                // Scanning continues after a match, so if several items share the ID the last
                // one's map is returned.
                if (deviceId != null && deviceId.equals(deviceIdOfAccountJsonDeviceItem)) {
                    System.out.println("发现要组装的目标：" + deviceId);
                    // The map is created before the modules are read, so a matching item with no
                    // wifimodule version entries, or one that throws while parsing, yields an
                    // empty map rather than null.
                    returnedDeviceitemMap = new HashMap<String, String>();

                    JSONArray modulesInfoArray = accountJsonDeviceItem.getJSONArray("deviceModules");
                    //module 遍历
                    for (int j = 0; j < modulesInfoArray.length(); j++) {
                        JSONObject modulesInfoOne = (JSONObject) modulesInfoArray.get(j);
                        String moduleTypeStr = modulesInfoOne.getString("moduleType");
                        // Module types and info keys are compared case-insensitively, so
                        // "WifiModule" or "SOFTWAREVERS" also match.
                        if (moduleTypeStr != null && "wifimodule".equalsIgnoreCase(moduleTypeStr)) {
                            // 获取模块信息Infos
                            JSONArray moduleInfoBody = modulesInfoOne.getJSONArray("moduleInfos");
                            //获取某些需要字段
                            for (int k = 0; k < moduleInfoBody.length(); k++) {
                                JSONObject moduleInfoBodyItem =
                                        (JSONObject) moduleInfoBody.get(k);
                                if (moduleInfoBodyItem != null) {
                                    String moduleInfoItemKey = moduleInfoBodyItem.getString("key");
                                    //获取软件版本
                                    if ("softwareVers".equalsIgnoreCase(moduleInfoItemKey)) {
                                        // Example: moduleInfos
                                        // [{"key":"softwareVers","value":"1.2"}] for device "d1"
                                        // gives {softwareVers=1.2, deviceId=d1}; deviceId is only
                                        // put once some version entry has been found.
                                        returnedDeviceitemMap.put("softwareVers", moduleInfoBodyItem.getString("value"));
                                        returnedDeviceitemMap.put("deviceId", deviceId);
                                    }
                                    //获取硬件版本
                                    if ("hardwareVers".equalsIgnoreCase(moduleInfoItemKey)) {
                                        returnedDeviceitemMap.put("hardwareVers", moduleInfoBodyItem.getString("value"));
                                        returnedDeviceitemMap.put("deviceId", deviceId);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnedDeviceitemMap;
    }


}

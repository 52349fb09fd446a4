/*
 * Builds the JSON bodies for account calls (login, registration, activation, password reset) and
 * for binding or unbinding devices, plus the header maps sent with them. Each header build takes a
 * fresh sequence id from the shared static counter and one millisecond timestamp, and that same
 * timestamp string is both signed and sent. There are two signing schemes: the four-argument
 * header uses SHA-256 over URL source, body, app id, APP_KEY and timestamp with whitespace
 * removed, and the three-argument header uses MD5 over the same parts without the URL source or
 * whitespace removal.
 */
package com.galdarix.ubic.haigeek.hardTestTool.https;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeRequsetJson {
    /**
     * Shared by every genSequenceId call and never reset, so ids keep counting up across all
     * headers in the process.
     */
    private static int sequenceIndex = 1;

    /**
     * Unlike the other builders, this one lets JSONException propagate instead of printing it.
     */
    public static String buildBindDeviceContent(String deviceId, String name, String data) throws Exception {
        JSONObject job = new JSONObject();

        job.put("deviceId", deviceId);
        job.put("name", name);
        job.put("data", data);

        return job.toString();
    }

    /**
     * Like the other single-object builders, a JSONException is printed and the object built so
     * far is still serialized and returned.
     */
    public static String buildResetPWDCodeContent(String userName) {
        JSONObject job = new JSONObject();
        try {
            job.put("loginId", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return job.toString();
    }

    public static String buildResetPWDContent(String userName, String pwd, String code) {
        JSONObject job = new JSONObject();
        try {
            job.put("uvc", code);
            job.put("loginId", userName);
            job.put("newPwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * The user name is sent as mobile here and in buildApplyActivationCodeContent, but as loginId
     * in the other account builders.
     */
    public static String buildRegisterAndloginContent(String userName, String pwd, String uvc) {
        JSONObject job = new JSONObject();
        try {
            job.put("mobile", userName);
            job.put("password", pwd);
            job.put("uvc", uvc);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return job.toString();
    }

    public static String buildActivateContent(String userName, String activateCode) {

        JSONObject job = new JSONObject();
        try {
            job.put("loginId", userName);
            job.put("uvc", activateCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    public static String buildRegistContent(String userName, String pwd) {
        JSONObject job = new JSONObject();
        try {
            // loginName is always sent as an empty string.
            job.put("loginName", "");
            job.put("loginId", userName);
            job.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    public static String buildApplyActivationCodeContent(String userName) {
        JSONObject job = new JSONObject();
        try {
            job.put("mobile", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    public static String buildLoginContent(String userName, String pwd) {
        JSONObject job = new JSONObject();
        try {
            job.put("loginId", userName);
            // deviceToken is always sent empty.
            job.put("deviceToken", "");
            job.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return job.toString();
    }

    public static String genSequenceId() {
        // The result is the 14-digit local time plus a counter padded to at least six digits, e.g.
        // counter 42 appends "000042"; past 999999 the suffix grows to seven digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(new Date());

        // The post-increment returns the current counter and then advances it, so the first id
        // ends in 000001.
        return timestamp + String.format("%06d", sequenceIndex++);
    }

    /**
     * MD5 signature used by the three-argument header: body, app id, APP_KEY and timestamp are
     * concatenated as they are, with no URL part and no whitespace stripping.
     */
    public static String genSign(String bodyJSON, String timeStamp) {
        StringBuffer signStringBuffer = new StringBuffer();
        String signOrgData = signStringBuffer.append(bodyJSON).append("YOUR_APP_ID").append(APPConstants.APP_KEY).append(timeStamp).toString();

        byte[] md5ByteArray = null;
        try {
            byte[] signByteArray = signOrgData.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            md5ByteArray = messageDigest.digest(signByteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer signHexBuffer = new StringBuffer();
        // Masking with 0xff maps e.g. byte -1 to 255, giving "ff" rather than "ffffffff";
        // single-digit hex gets a leading zero, e.g. 0x0a gives "0a", so each 16-byte digest gives
        // 32 characters.
        for (int i = 0; i < md5ByteArray.length; i++) {
            String hexStr = Integer.toHexString(md5ByteArray[i] & 0xff);
            if (hexStr.length() == 1) {
                signHexBuffer.append('0');
            }
            signHexBuffer.append(hexStr);
        }
        return signHexBuffer.toString();
    }

    /**
     * Header set for the SHA-256 scheme: adds appKey, sends timezone "+8" and a charset in
     * Content-Type, and passes urlSource into the signature.
     */
    public static Map<String, String> buildCommonHeader(Context context, String token, String payload, String urlSource) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("appId", "YOUR_APP_ID");
        header.put("appKey", APPConstants.APP_KEY);
        header.put("appVersion", "1.0");
        header.put("clientId", getClientId(context));
        header.put("sequenceId", genSequenceId());
        header.put("accessToken", token);
        // The timestamp is taken once and used for both sign and the timestamp header; computing
        // them separately could let the two differ by a millisecond.
        String timeStamp = System.currentTimeMillis() + "";
        header.put("sign", genSign(payload, timeStamp, urlSource));
        header.put("timestamp", timeStamp);
        header.put("language", "zh-cn");
        header.put("timezone", "+8");
        header.put("Content-Type", "application/json;charset=UTF-8");
        return header;
    }

    /**
     * 使用 SHA-256 生成请求签名
     */
    public static String genSign(String bodyJSON, String timeStamp, String urlSource) {
        StringBuffer signStringBuffer = new StringBuffer();
        String signOrgData = signStringBuffer.append(urlSource).append(bodyJSON).append("YOUR_APP_ID").append(APPConstants.APP_KEY).append(timeStamp).toString();
        // Spaces, tabs, CR and LF are removed from the whole string, body included, so {"a": 1}
        // and {"a":1} sign identically; the guard only skips the replacements for an empty string.
        if (!signOrgData.equals(""))
            signOrgData = signOrgData.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");

        // Stays null if the digest cannot be created, and that null is returned as the sign.
        String signFinal = null;
        try {
            byte[] signByteArray = signOrgData.getBytes();

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(signByteArray);

            byte[] sha256ByteArray = messageDigest.digest();
            signFinal = binaryToHexString(sha256ByteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signFinal;
    }

    /**
     * 字节数组转换成十六进制字符串
     */
    public static String binaryToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        String hexStr = "0123456789abcdef";
        // Each byte becomes exactly two lowercase characters, high nibble via (b & 0xF0) >> 4 and
        // low nibble via b & 0x0F, so a SHA-256 digest gives 64 characters. For byte 0xAB (-85 in
        // Java), 0xA0 >> 4 is 10 giving "a" and 0x0B is 11 giving "b", so "ab".
        for (int i = 0; i < bytes.length; i++) {
            hex.append(String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4)));
            hex.append(String.valueOf(hexStr.charAt((bytes[i] & 0x0F))));
        }
        return hex.toString();
    }

    /**
     * 构建请求头
     */
    public static Map<String, String> buildCommonHeader(Context context, String token, String payload) {
        // MD5 header variant: no appKey entry, timezone "8" without a plus sign, and Content-Type
        // without a charset.
        Map<String, String> header = new HashMap<String, String>();
        header.put("appId", "YOUR_APP_ID");
        header.put("appVersion", "1.0");
        header.put("clientId", getClientId(context));
        header.put("sequenceId", genSequenceId());
        header.put("accessToken", token);
        String timeStamp = System.currentTimeMillis() + "";
        header.put("sign", genSign(payload, timeStamp));
        header.put("timestamp", timeStamp);
        header.put("language", "zh-cn");
        header.put("timezone", "8");
        header.put("Content-Type", "application/json");
        return header;
    }


    /**
     * The client id comes from the uSDK manager singleton for the given context.
     */
    private static String getClientId(Context context) {
        return uSDKManager.getSingleInstance().getClientId(context);
    }

    /**
     * Instance method, unlike the static builders, so it needs a MakeRequsetJson object; both
     * filter fields are sent empty.
     */
    public String buildFetchAllDevices() {
        JSONObject job = new JSONObject();
        try {
            job.put("mainType", "");
            job.put("typeId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * 解绑设备
     */
    public static String buildUnBindDeviceContent(String deviceId) {
        JSONObject job = new JSONObject();
        try {
            job.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * 绑定设备
     */
    public static String buildBindDeviceContent(List<uSDKDevice> smartDevices) {

        // Output shape: {"devices":[{id, name "smartdevice", typeInfo {typeId}, deviceModules
        // [{moduleId, moduleType "wifimodule", moduleInfos [...]}]}]}, one entry per device in
        // list order; an empty list gives {"devices":[]}.
        JSONObject job = new JSONObject();
        String content;
        try {
            JSONArray jArray = new JSONArray();

            for (uSDKDevice smartDevice : smartDevices) {
                JSONObject deviceJob = new JSONObject();
                deviceJob.put("id", smartDevice.getDeviceId());
                deviceJob.put("name", "smartdevice");

                JSONObject typeInfoJson = new JSONObject();
                typeInfoJson.put("typeId", smartDevice.getUplusId());
                deviceJob.put("typeInfo", typeInfoJson);

                JSONArray deviceModuleArray = new JSONArray();
                // The module array and object are attached before they are filled; org.json keeps
                // references, so entries added later still appear in the output.
                deviceJob.put("deviceModules", deviceModuleArray);

                JSONObject wifimoduleJson = new JSONObject();
                deviceModuleArray.put(wifimoduleJson);

                wifimoduleJson.put("moduleId", smartDevice.getDeviceId());
                // The protocol version is read here but only defaulted to "99.99" just before it
                // is written.
                String protocolVer = smartDevice.getEProtocolVer();
                wifimoduleJson.put("moduleType", "wifimodule");

                // moduleInfos is a list of key/value pairs in fixed order: ip, hardwareVers,
                // softwareVers, configVers, protocolVers, platform, supportUpgrade.
                JSONArray wifimoduleInfoArray = new JSONArray();
                wifimoduleJson.put("moduleInfos", wifimoduleInfoArray);

                JSONObject info_ip = new JSONObject();
                info_ip.put("key", "ip");
                info_ip.put("value", smartDevice.getIp());
                wifimoduleInfoArray.put(info_ip);


                JSONObject info_hardwareVers = new JSONObject();
                info_hardwareVers.put("key", "hardwareVers");
                String hardwareVersion = smartDevice.getSmartLinkHardwareVersion();
                // Empty or null version strings from the device are replaced with fixed defaults,
                // so the version keys never carry an empty value.
                if (TextUtils.isEmpty(hardwareVersion)) {
                    hardwareVersion = "x_0.0.00";
                }
                info_hardwareVers.put("value", hardwareVersion);
                wifimoduleInfoArray.put(info_hardwareVers);

                JSONObject info_softwareVers = new JSONObject();
                info_softwareVers.put("key", "softwareVers");
                String softwareVersion = smartDevice.getSmartLinkSoftwareVersion();
                if (TextUtils.isEmpty(softwareVersion)) {
                    softwareVersion = "e_0.0.00";
                }
                info_softwareVers.put("value", softwareVersion);
                wifimoduleInfoArray.put(info_softwareVers);

                JSONObject info_configVers = new JSONObject();
                info_configVers.put("key", "configVers");
                String linkDevfileVersion = smartDevice.getSmartLinkDevfileVersion();
                if (TextUtils.isEmpty(linkDevfileVersion)) {
                    linkDevfileVersion = "0.0.0";
                }
                info_configVers.put("value", linkDevfileVersion);
                wifimoduleInfoArray.put(info_configVers);

                JSONObject info_protocolVers = new JSONObject();
                info_protocolVers.put("key", "protocolVers");
                if (TextUtils.isEmpty(protocolVer)) {
                    protocolVer = "99.99";
                }
                info_protocolVers.put("value", protocolVer);
                wifimoduleInfoArray.put(info_protocolVers);

                JSONObject info_platform = new JSONObject();
                info_platform.put("key", "platform");
                String platform = smartDevice.getSmartlinkPlatform();
                if (TextUtils.isEmpty(platform)) {
                    platform = "自定义";
                }
                info_platform.put("value", platform);
                wifimoduleInfoArray.put(info_platform);

                JSONObject info_supportUpgrade = new JSONObject();
                info_supportUpgrade.put("key", "supportUpgrade");
                // supportUpgrade is always "1", whatever the device reports.
                info_supportUpgrade.put("value", "1");
                wifimoduleInfoArray.put(info_supportUpgrade);

                jArray.put(deviceJob);
            }

            job.put("devices", jArray);
            content = job.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            content = null;
        }

        return content;

    }

}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One device as the SDK sees it, backed by a simulated appliance (none for an account device that
 * has no appliance in the file: it stays OFFLINE). Attributes and alarms are known while the device
 * is CONNECTED or READY. Calls answer on the main thread.
 */
public class uSDKDevice {
    /** Protocol family; the app reads the ordinal of mAppProtocolType by reflection (0 = standard). */
    enum AppProtocolType { STANDARD, SIXID, OTHER }

    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    private final String deviceId;
    private final String uplusId;
    private final Appliance appliance;
    private final AppProtocolType mAppProtocolType;
    private volatile uSDKDeviceStatusConst status;
    volatile uSDKDeviceNetTypeConst netType;
    private volatile IuSDKDeviceListener listener;
    private volatile ArrayList<uSDKDeviceAlarm> alarms = new ArrayList<>();

    uSDKDevice(String deviceId, String uplusId, Appliance appliance, uSDKDeviceStatusConst status,
               uSDKDeviceNetTypeConst netType) {
        this.deviceId = deviceId;
        this.uplusId = uplusId == null ? "" : uplusId;
        this.appliance = appliance;
        this.mAppProtocolType = appliance == null ? AppProtocolType.OTHER : appliance.protocol;
        this.status = status;
        this.netType = netType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMac() {
        return deviceId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public uSDKDeviceStatusConst getStatus() {
        return status;
    }

    public uSDKDeviceNetTypeConst getNetType() {
        return netType;
    }

    public uSDKDeviceTypeConst getType() {
        return appliance == null ? uSDKDeviceTypeConst.UNKNOWN : appliance.type;
    }

    public String getIp() {
        return appliance == null ? null : appliance.ip;
    }

    public String getSmartLinkHardwareVersion() {
        return appliance == null ? null : appliance.hardwareVersion;
    }

    public String getSmartLinkSoftwareVersion() {
        return appliance == null ? null : appliance.softwareVersion;
    }

    public String getSmartLinkDevfileVersion() {
        return appliance == null ? null : appliance.devfileVersion;
    }

    public String getSmartlinkPlatform() {
        return appliance == null ? null : appliance.platform;
    }

    public String getEProtocolVer() {
        return appliance == null ? null : appliance.protocolVersion;
    }

    /** A fresh map of the current values, empty unless CONNECTED or READY. */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        HashMap<String, uSDKDeviceAttribute> map = new HashMap<>();
        if (appliance != null && operable()) {
            for (uSDKDeviceAttribute a : appliance.attributes(null)) {
                map.put(a.getName(), a);
            }
        }
        return map;
    }

    /** A fresh copy of the last batch of alarms the device reported. */
    public ArrayList<uSDKDeviceAlarm> getAlarmList() {
        return new ArrayList<>(alarms);
    }

    public IuSDKDeviceListener getDeviceListener() {
        return listener;
    }

    public void setDeviceListener(IuSDKDeviceListener listener) {
        this.listener = listener;
    }

    /** UNCONNECT → CONNECTING → CONNECTED → READY, each reported; then the callback and any alarms. */
    public void connectNeedProperties(final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = reachable();
                if (err == null && status != uSDKDeviceStatusConst.STATUS_UNCONNECT) {
                    err = uSDKErrorConst.ERR_USDK_DEVICE_ALREADY_CONNECTED;
                }
                if (err != null) {
                    uSDKManager.answer(callback, err);
                    return;
                }
                changeStatus(uSDKDeviceStatusConst.STATUS_CONNECTING);
                advance(uSDKDeviceStatusConst.STATUS_CONNECTING, callback);
            }
        });
    }

    public void disconnect(final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = null;
                if (!uSDKManager.getSingleInstance().started()) {
                    err = uSDKErrorConst.ERR_USDK_NOT_STARTED;
                } else if (status == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
                    err = uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED;
                } else if (status != uSDKDeviceStatusConst.STATUS_OFFLINE) {
                    alarms = new ArrayList<>();
                    changeStatus(uSDKDeviceStatusConst.STATUS_UNCONNECT);
                }
                uSDKManager.answer(callback, err == null ? uSDKErrorConst.RET_USDK_OK : err);
            }
        });
    }

    public void writeAttribute(String name, String value, IuSDKCallback callback) {
        writeAttribute(name, value, DEFAULT_TIMEOUT_SECONDS, callback);
    }

    /** Sets one attribute the appliance has; it then reports the attribute. */
    public void writeAttribute(final String name, final String value, final int timeoutSeconds,
                               final IuSDKCallback callback) {
        List<uSDKArgument> args = new ArrayList<>();
        args.add(new uSDKArgument(name, value));
        apply(null, args, timeoutSeconds, callback);
    }

    public void execOperation(String operationName, List<uSDKArgument> args, IuSDKCallback callback) {
        execOperation(operationName, args, DEFAULT_TIMEOUT_SECONDS, callback);
    }

    /**
     * An operation the appliance accepts: its arguments set attributes (all or none) and the
     * device reports them; without arguments it is a query: the device reports all its attributes
     * and its alarms.
     */
    public void execOperation(final String operationName, List<uSDKArgument> args, final int timeoutSeconds,
                              final IuSDKCallback callback) {
        apply(operationName == null ? "" : operationName,
                args == null ? new ArrayList<uSDKArgument>() : new ArrayList<>(args), timeoutSeconds, callback);
    }

    public void getDeviceNetQuality(final IuSDKGetDeviceNetQualityCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = reachable();
                if (err == null && !operable()) {
                    err = uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED;
                }
                if (callback != null) {
                    callback.onDeviceNetQualityGet(err == null ? uSDKErrorConst.RET_USDK_OK : err,
                            err == null ? appliance.quality() : null, err == null ? appliance.rssi : 0);
                }
            }
        });
    }

    public void getDeviceBindInfo(String token, IuSDKGetDeviceBindInfoCallback callback) {
        getDeviceBindInfo(token, DEFAULT_TIMEOUT_SECONDS, callback);
    }

    /**
     * Bind info for the cloud: "deviceId=<id>&typeId=<typeId>&hardwareVers=<hw>&softwareVers=<sw>&sign=
     * sha256hex(token + ':' + deviceId)" (key=value pairs, which the cloud stand-in reads). Needs a token
     * and the appliance on the network. Safe to call from any thread.
     */
    public void getDeviceBindInfo(final String token, final int timeoutSeconds,
                                  final IuSDKGetDeviceBindInfoCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = null;
                if (!uSDKManager.getSingleInstance().started()) {
                    err = uSDKErrorConst.ERR_USDK_NOT_STARTED;
                } else if (timeoutSeconds <= 0) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                } else if (TextUtils.isEmpty(token)) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_TOKEN;
                } else {
                    err = reachable();
                }
                String info = err == null ? "deviceId=" + deviceId + "&typeId=" + uplusId
                        + "&hardwareVers=" + getSmartLinkHardwareVersion() + "&softwareVers=" + getSmartLinkSoftwareVersion() + "&sign=" + sha256(token + ":" + deviceId) : null;
                if (callback != null) {
                    callback.onDeviceBindInfoGet(err == null ? uSDKErrorConst.RET_USDK_OK : err, info);
                }
            }
        });
    }

    // ---- internals (main thread) ----

    /** Sets the status, then reports it. */
    void changeStatus(uSDKDeviceStatusConst next) {
        status = next;
        uSDKManager.log(deviceId + " " + next);
        IuSDKDeviceListener l = listener;
        if (l != null) {
            l.onDeviceOnlineStatusChange(this, next, 0);
        }
    }

    private void advance(final uSDKDeviceStatusConst from, final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                if (reachable() != null || status != from) {
                    uSDKManager.answer(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
                    return;
                }
                if (from == uSDKDeviceStatusConst.STATUS_CONNECTING) {
                    changeStatus(uSDKDeviceStatusConst.STATUS_CONNECTED);
                    advance(uSDKDeviceStatusConst.STATUS_CONNECTED, callback);
                } else {
                    changeStatus(uSDKDeviceStatusConst.STATUS_READY);
                    uSDKManager.answer(callback, uSDKErrorConst.RET_USDK_OK);
                    reportAlarms();
                }
            }
        });
    }

    /** Null when the SDK runs, still lists this device and its appliance is on the network. */
    private uSDKErrorConst reachable() {
        if (!uSDKManager.getSingleInstance().started()) {
            return uSDKErrorConst.ERR_USDK_NOT_STARTED;
        }
        if (!uSDKDeviceManager.getSingleInstance().holds(this)) {
            return uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED;
        }
        if (appliance == null || !appliance.online || status == uSDKDeviceStatusConst.STATUS_OFFLINE) {
            return uSDKErrorConst.ERR_USDK_DEVICE_OFFLINE;
        }
        return null;
    }

    private boolean operable() {
        return status == uSDKDeviceStatusConst.STATUS_CONNECTED || status == uSDKDeviceStatusConst.STATUS_READY;
    }

    /** operation null = writeAttribute. */
    private void apply(final String operation, final List<uSDKArgument> args, final int timeoutSeconds,
                       final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = reachable();
                if (err == null && !operable()) {
                    err = uSDKErrorConst.ERR_USDK_DEVICE_NOT_OPERABLE;
                }
                if (err == null && (timeoutSeconds <= 0 || "".equals(operation))) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                }
                if (err == null && operation != null && !appliance.operations.isEmpty()
                        && !appliance.operations.contains(operation)) {
                    err = uSDKErrorConst.ERR_USDK_OPERATION_NOT_FOUND;
                }
                Set<String> names = new LinkedHashSet<>();
                for (int i = 0; err == null && i < args.size(); i++) {
                    uSDKArgument a = args.get(i);
                    if (a == null || TextUtils.isEmpty(a.name) || a.value == null) {
                        err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                    } else if (!appliance.hasAttribute(a.name)) {
                        err = uSDKErrorConst.ERR_USDK_ATTRIBUTE_NOT_FOUND;
                    } else {
                        names.add(a.name);
                    }
                }
                if (err != null) {
                    uSDKManager.answer(callback, err);
                    return;
                }
                for (uSDKArgument a : args) {
                    appliance.setAttribute(a.name, a.value);
                }
                uSDKManager.log(deviceId + " " + (operation == null ? "write" : operation) + " " + names);
                IuSDKDeviceListener l = listener;
                if (l != null) {
                    l.onDeviceAttributeChange(uSDKDevice.this, appliance.attributes(names.isEmpty() ? null : names));
                }
                uSDKManager.answer(callback, uSDKErrorConst.RET_USDK_OK);
                if (names.isEmpty()) {
                    reportAlarms();
                }
            }
        });
    }

    /** The appliance's alarms become the device's alarm list, stamped now, then are reported. */
    private void reportAlarms() {
        if (appliance.alarms.isEmpty()) {
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        ArrayList<uSDKDeviceAlarm> batch = new ArrayList<>();
        for (String[] a : appliance.alarms) {
            batch.add(new uSDKDeviceAlarm(a[0], a[1], now));
        }
        alarms = batch;
        IuSDKDeviceListener l = listener;
        if (l != null) {
            l.onDeviceAlarm(this, new ArrayList<>(batch));
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One device as the SDK sees it, backed by a simulated appliance. Attributes and alarms are known
 * while the device is CONNECTED or READY. Calls answer on the main thread.
 */
public class uSDKDevice {
    /** Protocol family; the app reads the ordinal of mAppProtocolType by reflection (0 = standard). */
    enum AppProtocolType { STANDARD, SIXID, OTHER }

    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    private final Appliance appliance;
    private final AppProtocolType mAppProtocolType;
    private volatile uSDKDeviceStatusConst status;
    volatile uSDKDeviceNetTypeConst netType;
    private volatile IuSDKDeviceListener listener;
    private volatile ArrayList<uSDKDeviceAlarm> alarms = new ArrayList<>();

    uSDKDevice(Appliance appliance, uSDKDeviceStatusConst status, uSDKDeviceNetTypeConst netType) {
        this.appliance = appliance;
        this.mAppProtocolType = appliance.protocol;
        this.status = status;
        this.netType = netType;
    }

    public String getDeviceId() {
        return appliance.id;
    }

    public String getDeviceMac() {
        return appliance.id;
    }

    public String getUplusId() {
        return appliance.typeId;
    }

    public uSDKDeviceStatusConst getStatus() {
        return status;
    }

    public uSDKDeviceNetTypeConst getNetType() {
        return netType;
    }

    public uSDKDeviceTypeConst getType() {
        return appliance.type;
    }

    public String getIp() {
        return appliance.ip;
    }

    public String getSmartLinkHardwareVersion() {
        return appliance.hardwareVersion;
    }

    public String getSmartLinkSoftwareVersion() {
        return appliance.softwareVersion;
    }

    public String getSmartLinkDevfileVersion() {
        return appliance.devfileVersion;
    }

    public String getSmartlinkPlatform() {
        return appliance.platform;
    }

    public String getEProtocolVer() {
        return appliance.protocolVersion;
    }

    /** A fresh map of the current values, empty unless CONNECTED or READY. */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        HashMap<String, uSDKDeviceAttribute> map = new HashMap<>();
        if (operable()) {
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
    public void execOperation(String operationName, List<uSDKArgument> args, int timeoutSeconds,
                              IuSDKCallback callback) {
        apply(operationName, new ArrayList<>(args), timeoutSeconds, callback);
    }

    public void getDeviceNetQuality(final IuSDKGetDeviceNetQualityCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = reachable();
                if (err == null && !operable()) {
                    err = uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED;
                }
                callback.onDeviceNetQualityGet(err == null ? uSDKErrorConst.RET_USDK_OK : err,
                        err == null ? appliance.quality() : null, err == null ? appliance.rssi : 0);
            }
        });
    }

    public void getDeviceBindInfo(String token, IuSDKGetDeviceBindInfoCallback callback) {
        getDeviceBindInfo(token, DEFAULT_TIMEOUT_SECONDS, callback);
    }

    /**
     * Bind info for the cloud: "deviceId=<id>&typeId=<typeId>" (key=value pairs, which the cloud
     * stand-in reads for the typeId). Needs a token and the appliance on the network. Safe to call
     * from any thread.
     */
    public void getDeviceBindInfo(final String token, int timeoutSeconds,
                                  final IuSDKGetDeviceBindInfoCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = TextUtils.isEmpty(token) ? uSDKErrorConst.ERR_USDK_INVALID_TOKEN : reachable();
                callback.onDeviceBindInfoGet(err == null ? uSDKErrorConst.RET_USDK_OK : err,
                        err == null ? "deviceId=" + appliance.id + "&typeId=" + appliance.typeId : null);
            }
        });
    }

    // ---- internals (main thread) ----

    /** Sets the status, then reports it. */
    void changeStatus(uSDKDeviceStatusConst next) {
        status = next;
        uSDKManager.log(appliance.id + " " + next);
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
        if (!appliance.online || status == uSDKDeviceStatusConst.STATUS_OFFLINE) {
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
                if (err == null && timeoutSeconds <= 0) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                }
                if (err == null && operation != null && !appliance.operations.isEmpty()
                        && !appliance.operations.contains(operation)) {
                    err = uSDKErrorConst.ERR_USDK_OPERATION_NOT_FOUND;
                }
                Set<String> names = new LinkedHashSet<>();
                for (int i = 0; err == null && i < args.size(); i++) {
                    uSDKArgument a = args.get(i);
                    if (a.value == null) {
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
                uSDKManager.log(appliance.id + " " + (operation == null ? "write" : operation) + " " + names);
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
}

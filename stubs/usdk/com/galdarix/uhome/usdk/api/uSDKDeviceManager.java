// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApDeviceConfigInfoCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device list: the appliances on the network (NET_LOCAL) plus, while connected to the cloud
 * gateway, the account's devices (NET_REMOTE). One uSDKDevice per id for as long as the SDK runs.
 * Wi-Fi configuration puts a waiting appliance (online=false) on the network.
 */
public class uSDKDeviceManager {
    private static final uSDKDeviceManager INSTANCE = new uSDKDeviceManager();

    // Guarded by this.
    private Map<String, Appliance> world = new LinkedHashMap<>();
    private final Map<String, uSDKDevice> devices = new LinkedHashMap<>();
    private final Set<String> gatewayIds = new LinkedHashSet<>();
    private boolean gatewayConnected;
    private boolean keepLocalOnline = true;

    // Main thread only.
    private IuSDKSmartLinkCallback smartLinkCallback;
    private Runnable smartLinkTimeout;

    private volatile IuSDKDeviceManagerListener listener;

    private uSDKDeviceManager() {
    }

    public static uSDKDeviceManager getSingleInstance() {
        return INSTANCE;
    }

    /** A fresh list; without keepLocalOnline, LAN-only devices are left out while the gateway is connected. */
    public synchronized ArrayList<uSDKDevice> getDeviceList() {
        ArrayList<uSDKDevice> list = new ArrayList<>();
        for (uSDKDevice d : devices.values()) {
            if (keepLocalOnline || !gatewayConnected || d.getNetType() == uSDKDeviceNetTypeConst.NET_REMOTE) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized uSDKDevice getDevice(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    /** Matches the MAC ignoring case and separators. */
    public synchronized uSDKDevice getDeviceByMac(String mac) {
        String wanted = plainMac(mac);
        for (uSDKDevice d : devices.values()) {
            if (!wanted.isEmpty() && wanted.equals(plainMac(d.getDeviceId()))) {
                return d;
            }
        }
        return null;
    }

    public synchronized void setKeepLocalOnline(boolean keep) {
        keepLocalOnline = keep;
    }

    public void setDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        this.listener = listener;
    }

    /** The stand-in never scans, so the listener is never called. */
    public void setDeviceScanListener(IDeviceScanListener listener) {
    }

    /**
     * Logs in to the cloud gateway with the account's devices: they become NET_REMOTE (UNCONNECT when
     * a simulated appliance with that id is on the network, else OFFLINE); devices dropped from the
     * account fall back to NET_LOCAL, or leave the list when not on the network.
     */
    public void connectToGateway(final String token, final String gatewayDomain, final int gatewayPort,
                                 List<uSDKDeviceInfo> deviceInfos, final IuSDKCallback callback) {
        final List<uSDKDeviceInfo> infos = deviceInfos == null
                ? new ArrayList<uSDKDeviceInfo>() : new ArrayList<>(deviceInfos);
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = null;
                if (!uSDKManager.getSingleInstance().started()) {
                    err = uSDKErrorConst.ERR_USDK_NOT_STARTED;
                } else if (TextUtils.isEmpty(token)) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_TOKEN;
                } else if (TextUtils.isEmpty(gatewayDomain) || gatewayPort <= 0 || gatewayPort > 65535) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                }
                if (err != null) {
                    uSDKManager.answer(callback, err);
                    return;
                }
                Set<String> ids = new LinkedHashSet<>();
                List<uSDKDevice> added = new ArrayList<>();
                List<uSDKDevice> removed;
                synchronized (uSDKDeviceManager.this) {
                    for (uSDKDeviceInfo info : infos) {
                        if (info == null || TextUtils.isEmpty(info.deviceId) || !info.remoteCtrl) {
                            continue;
                        }
                        ids.add(info.deviceId);
                        uSDKDevice d = devices.get(info.deviceId);
                        if (d == null) {
                            Appliance a = world.get(info.deviceId);
                            d = new uSDKDevice(info.deviceId, a != null ? a.typeId : info.uplusId, a,
                                    a != null && a.online ? uSDKDeviceStatusConst.STATUS_UNCONNECT
                                            : uSDKDeviceStatusConst.STATUS_OFFLINE,
                                    uSDKDeviceNetTypeConst.NET_REMOTE);
                            devices.put(info.deviceId, d);
                            added.add(d);
                        }
                        d.netType = uSDKDeviceNetTypeConst.NET_REMOTE;
                    }
                    gatewayIds.removeAll(ids);
                    removed = leaveGateway();
                    gatewayIds.addAll(ids);
                    gatewayConnected = true;
                }
                uSDKManager.log("gateway " + gatewayDomain + ":" + gatewayPort + " devices " + ids);
                notifyLists(added, removed);
                IuSDKDeviceManagerListener l = listener;
                if (l != null) {
                    l.onCloudConnectionStateChange(uSDKCloudConnectionState.CLOUD_CONNECTED);
                }
                uSDKManager.answer(callback, uSDKErrorConst.RET_USDK_OK);
            }
        });
    }

    public void disconnectToGateway(final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                if (!uSDKManager.getSingleInstance().started()) {
                    uSDKManager.answer(callback, uSDKErrorConst.ERR_USDK_NOT_STARTED);
                    return;
                }
                List<uSDKDevice> removed;
                synchronized (uSDKDeviceManager.this) {
                    removed = leaveGateway();
                    gatewayConnected = false;
                }
                notifyLists(Collections.<uSDKDevice>emptyList(), removed);
                IuSDKDeviceManagerListener l = listener;
                if (l != null) {
                    l.onCloudConnectionStateChange(uSDKCloudConnectionState.CLOUD_DISCONNECTED);
                }
                uSDKManager.answer(callback, uSDKErrorConst.RET_USDK_OK);
            }
        });
    }

    /**
     * The first waiting appliance that sees the network (or sees none at all) joins it; a wrong
     * password for a network it sees fails at once; no such appliance fails after the timeout.
     */
    public void configDeviceBySmartLink(final String ssid, final String password, final int timeoutSeconds,
                                        final IuSDKSmartLinkCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = null;
                if (!uSDKManager.getSingleInstance().started()) {
                    err = uSDKErrorConst.ERR_USDK_NOT_STARTED;
                } else if (TextUtils.isEmpty(ssid) || timeoutSeconds <= 0) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                } else if (smartLinkCallback != null) {
                    err = uSDKErrorConst.ERR_USDK_CONFIG_IN_PROGRESS;
                }
                Appliance joining = null;
                if (err == null) {
                    for (Appliance a : waiting()) {
                        if (a.routers.isEmpty() || a.routers.containsKey(ssid)) {
                            joining = a;
                            break;
                        }
                    }
                    if (joining != null && !joins(joining, ssid, password)) {
                        err = uSDKErrorConst.ERR_USDK_WRONG_ROUTER_PASSWORD;
                    }
                }
                if (err != null) {
                    smartLinkAnswer(callback, null, err);
                } else if (joining != null) {
                    smartLinkAnswer(callback, join(joining), uSDKErrorConst.RET_USDK_OK);
                } else {
                    smartLinkCallback = callback;
                    smartLinkTimeout = new Runnable() {
                        @Override
                        public void run() {
                            smartLinkCallback = null;
                            smartLinkTimeout = null;
                            smartLinkAnswer(callback, null, uSDKErrorConst.ERR_USDK_TIMEOUT);
                        }
                    };
                    uSDKManager.postDelayed(smartLinkTimeout, timeoutSeconds * 1000L);
                }
            }
        });
    }

    /** Cancels a SmartLink configuration still waiting; its callback then gets ERR_USDK_CONFIG_CANCELLED. */
    public void stopSmartLinkConfig(final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                cancelSmartLink();
                uSDKManager.answer(callback, uSDKErrorConst.RET_USDK_OK);
            }
        });
    }

    /** The phone is on the hotspot of the first waiting appliance: its MAC and the networks it sees. */
    public void getSoftApDeviceConfigInfo(final IuSDKSoftApDeviceConfigInfoCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                uSDKErrorConst err = uSDKErrorConst.RET_USDK_OK;
                uSDKDeviceConfigInfo info = null;
                List<Appliance> waiting = waiting();
                if (!uSDKManager.getSingleInstance().started()) {
                    err = uSDKErrorConst.ERR_USDK_NOT_STARTED;
                } else if (waiting.isEmpty()) {
                    err = uSDKErrorConst.ERR_USDK_TIMEOUT;
                } else {
                    Appliance a = waiting.get(0);
                    List<uSDKDeviceConfigInfoAP> aps = new ArrayList<>();
                    for (String ssid : a.routers.keySet()) {
                        aps.add(new uSDKDeviceConfigInfoAP(ssid));
                    }
                    info = new uSDKDeviceConfigInfo(a.id, aps);
                }
                if (callback != null) {
                    callback.onSoftApDeviceConfigInfoCallback(err, info);
                }
            }
        });
    }

    /** The waiting appliance named by info's MAC joins the network set on info. */
    public void configDeviceBySoftAp(final uSDKDeviceConfigInfo info, final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                Appliance a = null;
                uSDKErrorConst err = null;
                if (!uSDKManager.getSingleInstance().started()) {
                    err = uSDKErrorConst.ERR_USDK_NOT_STARTED;
                } else if (info == null || TextUtils.isEmpty(info.apSid)) {
                    err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                } else {
                    for (Appliance w : waiting()) {
                        if (plainMac(w.id).equals(plainMac(info.getMac()))) {
                            a = w;
                        }
                    }
                    if (a == null || !(a.routers.isEmpty() || a.routers.containsKey(info.apSid))) {
                        err = uSDKErrorConst.ERR_USDK_TIMEOUT;
                    } else if (!joins(a, info.apSid, info.apPassword)) {
                        err = uSDKErrorConst.ERR_USDK_WRONG_ROUTER_PASSWORD;
                    }
                }
                if (err == null) {
                    join(a);
                }
                uSDKManager.answer(callback, err == null ? uSDKErrorConst.RET_USDK_OK : err);
            }
        });
    }

    // ---- used by uSDKManager and uSDKDevice ----

    /** Lists the appliances on the network as unconnected LAN devices. */
    synchronized void start(Map<String, Appliance> appliances) {
        world = appliances;
        devices.clear();
        gatewayIds.clear();
        gatewayConnected = false;
        for (Appliance a : appliances.values()) {
            if (a.online) {
                devices.put(a.id, new uSDKDevice(a.id, a.typeId, a, uSDKDeviceStatusConst.STATUS_UNCONNECT,
                        uSDKDeviceNetTypeConst.NET_LOCAL));
            }
        }
    }

    void stop() {
        synchronized (this) {
            world = new LinkedHashMap<>();
            devices.clear();
            gatewayIds.clear();
            gatewayConnected = false;
        }
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                cancelSmartLink();
            }
        });
    }

    /** Whether d is still one of the SDK's devices (it is not after stopSDK or leaving the list). */
    synchronized boolean holds(uSDKDevice d) {
        return devices.get(d.getDeviceId()) == d;
    }

    // ---- internals ----

    private synchronized List<Appliance> waiting() {
        List<Appliance> list = new ArrayList<>();
        for (Appliance a : world.values()) {
            if (!a.online) {
                list.add(a);
            }
        }
        return list;
    }

    private static boolean joins(Appliance a, String ssid, String password) {
        if (!a.routers.containsKey(ssid)) {
            return true;
        }
        String expected = a.routers.get(ssid);
        return (expected == null ? "" : expected).equals(password == null ? "" : password);
    }

    /** Puts a on the network (main thread): a new LAN device, or its OFFLINE remote device comes back. */
    private uSDKDevice join(Appliance a) {
        a.online = true;
        uSDKDevice d;
        boolean isNew;
        synchronized (this) {
            d = devices.get(a.id);
            isNew = d == null;
            if (isNew) {
                d = new uSDKDevice(a.id, a.typeId, a, uSDKDeviceStatusConst.STATUS_UNCONNECT,
                        gatewayIds.contains(a.id) ? uSDKDeviceNetTypeConst.NET_REMOTE : uSDKDeviceNetTypeConst.NET_LOCAL);
                devices.put(a.id, d);
            }
        }
        uSDKManager.log("appliance " + a.id + " joined the network");
        if (isNew) {
            notifyLists(Collections.singletonList(d), Collections.<uSDKDevice>emptyList());
        } else if (d.getStatus() == uSDKDeviceStatusConst.STATUS_OFFLINE) {
            d.changeStatus(uSDKDeviceStatusConst.STATUS_UNCONNECT);
        }
        return d;
    }

    /** Devices of gatewayIds leave the gateway: back to NET_LOCAL when on the network, else removed. */
    private List<uSDKDevice> leaveGateway() {
        List<uSDKDevice> removed = new ArrayList<>();
        for (String id : gatewayIds) {
            uSDKDevice d = devices.get(id);
            if (d == null) {
                continue;
            }
            Appliance a = world.get(id);
            if (a != null && a.online) {
                d.netType = uSDKDeviceNetTypeConst.NET_LOCAL;
            } else {
                devices.remove(id);
                removed.add(d);
            }
        }
        gatewayIds.clear();
        return removed;
    }

    private void notifyLists(List<uSDKDevice> added, List<uSDKDevice> removed) {
        IuSDKDeviceManagerListener l = listener;
        if (l == null) {
            return;
        }
        if (!removed.isEmpty()) {
            l.onDevicesRemove(new ArrayList<>(removed));
        }
        if (!added.isEmpty()) {
            l.onDevicesAdd(new ArrayList<>(added));
        }
    }

    private void cancelSmartLink() {
        if (smartLinkCallback != null) {
            IuSDKSmartLinkCallback cb = smartLinkCallback;
            uSDKManager.cancel(smartLinkTimeout);
            smartLinkCallback = null;
            smartLinkTimeout = null;
            smartLinkAnswer(cb, null, uSDKErrorConst.ERR_USDK_CONFIG_CANCELLED);
        }
    }

    private static void smartLinkAnswer(IuSDKSmartLinkCallback callback, uSDKDevice device, uSDKErrorConst result) {
        uSDKManager.log("smartlink " + result);
        if (callback != null) {
            callback.onSmartLinkCallback(device, result);
        }
    }

    private static String plainMac(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Za-z]", "").toUpperCase();
    }
}

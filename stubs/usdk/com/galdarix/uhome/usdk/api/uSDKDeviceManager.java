// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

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
 * gateway, the account's devices that are simulated appliances (NET_REMOTE). One uSDKDevice per id
 * for as long as the SDK runs. Wi-Fi configuration puts a waiting appliance (online=false) on the
 * network.
 */
public class uSDKDeviceManager {
    private static final uSDKDeviceManager INSTANCE = new uSDKDeviceManager();

    // Guarded by this.
    private Map<String, Appliance> world = new LinkedHashMap<>();
    private final Map<String, uSDKDevice> devices = new LinkedHashMap<>();
    private final Set<String> gatewayIds = new LinkedHashSet<>();

    // Main thread only.
    private IuSDKSmartLinkCallback smartLinkCallback;
    private Runnable smartLinkTimeout;

    private volatile IuSDKDeviceManagerListener listener;

    private uSDKDeviceManager() {
    }

    public static uSDKDeviceManager getSingleInstance() {
        return INSTANCE;
    }

    /** A fresh list. */
    public synchronized ArrayList<uSDKDevice> getDeviceList() {
        return new ArrayList<>(devices.values());
    }

    public synchronized uSDKDevice getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    /** The device id is its MAC. */
    public uSDKDevice getDeviceByMac(String mac) {
        return getDevice(mac);
    }

    /** LAN devices stay listed while the gateway is connected, as the app asks (true). */
    public void setKeepLocalOnline(boolean keep) {
    }

    public void setDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        this.listener = listener;
    }

    /** The stand-in never scans, so the listener is never called. */
    public void setDeviceScanListener(IDeviceScanListener listener) {
    }

    /**
     * Logs in to the cloud gateway with the account's devices: those that are simulated appliances
     * become NET_REMOTE (UNCONNECT when on the network, else OFFLINE); devices dropped from the
     * account fall back to NET_LOCAL, or leave the list when not on the network.
     */
    public void connectToGateway(String token, String gatewayDomain, int gatewayPort,
                                 List<uSDKDeviceInfo> deviceInfos, IuSDKCallback callback) {
        gateway(new ArrayList<>(deviceInfos), uSDKCloudConnectionState.CLOUD_CONNECTED, callback);
    }

    /** Logs out of the gateway: as connecting with no account devices. */
    public void disconnectToGateway(IuSDKCallback callback) {
        gateway(Collections.<uSDKDeviceInfo>emptyList(), uSDKCloudConnectionState.CLOUD_DISCONNECTED, callback);
    }

    private void gateway(final List<uSDKDeviceInfo> infos, final uSDKCloudConnectionState state,
                         final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                if (!uSDKManager.getSingleInstance().started()) {
                    uSDKManager.answer(callback, uSDKErrorConst.ERR_USDK_NOT_STARTED);
                    return;
                }
                Set<String> ids = new LinkedHashSet<>();
                List<uSDKDevice> added = new ArrayList<>();
                List<uSDKDevice> removed;
                synchronized (uSDKDeviceManager.this) {
                    for (uSDKDeviceInfo info : infos) {
                        Appliance a = world.get(info.deviceId);
                        if (a == null) {
                            continue;
                        }
                        ids.add(a.id);
                        uSDKDevice d = devices.get(a.id);
                        if (d == null) {
                            d = new uSDKDevice(a, a.online ? uSDKDeviceStatusConst.STATUS_UNCONNECT
                                    : uSDKDeviceStatusConst.STATUS_OFFLINE, uSDKDeviceNetTypeConst.NET_REMOTE);
                            devices.put(a.id, d);
                            added.add(d);
                        }
                        d.netType = uSDKDeviceNetTypeConst.NET_REMOTE;
                    }
                    gatewayIds.removeAll(ids);
                    removed = leaveGateway();
                    gatewayIds.addAll(ids);
                }
                uSDKManager.log(state + " devices " + ids);
                notifyLists(added, removed);
                IuSDKDeviceManagerListener l = listener;
                if (l != null) {
                    l.onCloudConnectionStateChange(state);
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
                Appliance joining = null;
                for (Appliance a : waiting()) {
                    if (a.routers.isEmpty() || a.routers.containsKey(ssid)) {
                        joining = a;
                        break;
                    }
                }
                if (joining != null && joins(joining, ssid, password)) {
                    smartLinkAnswer(callback, join(joining), uSDKErrorConst.RET_USDK_OK);
                } else if (joining != null) {
                    smartLinkAnswer(callback, null, uSDKErrorConst.ERR_USDK_WRONG_ROUTER_PASSWORD);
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
                uSDKDeviceConfigInfo info = null;
                List<Appliance> waiting = waiting();
                if (!waiting.isEmpty()) {
                    Appliance a = waiting.get(0);
                    List<uSDKDeviceConfigInfoAP> aps = new ArrayList<>();
                    for (String ssid : a.routers.keySet()) {
                        aps.add(new uSDKDeviceConfigInfoAP(ssid));
                    }
                    info = new uSDKDeviceConfigInfo(a.id, aps);
                }
                callback.onSoftApDeviceConfigInfoCallback(
                        info == null ? uSDKErrorConst.ERR_USDK_TIMEOUT : uSDKErrorConst.RET_USDK_OK, info);
            }
        });
    }

    /** The waiting appliance named by info's MAC joins the network set on info. */
    public void configDeviceBySoftAp(final uSDKDeviceConfigInfo info, final IuSDKCallback callback) {
        uSDKManager.post(new Runnable() {
            @Override
            public void run() {
                Appliance a = null;
                for (Appliance w : waiting()) {
                    if (w.id.equals(info.getMac())) {
                        a = w;
                    }
                }
                uSDKErrorConst err = a == null ? uSDKErrorConst.ERR_USDK_TIMEOUT : joins(a, info.apSid, info.apPassword)
                        ? uSDKErrorConst.RET_USDK_OK : uSDKErrorConst.ERR_USDK_WRONG_ROUTER_PASSWORD;
                if (err == uSDKErrorConst.RET_USDK_OK) {
                    join(a);
                }
                uSDKManager.answer(callback, err);
            }
        });
    }

    // ---- used by uSDKManager and uSDKDevice ----

    /** Lists the appliances on the network as unconnected LAN devices. */
    synchronized void start(Map<String, Appliance> appliances) {
        world = appliances;
        devices.clear();
        gatewayIds.clear();
        for (Appliance a : appliances.values()) {
            if (a.online) {
                devices.put(a.id, new uSDKDevice(a, uSDKDeviceStatusConst.STATUS_UNCONNECT,
                        uSDKDeviceNetTypeConst.NET_LOCAL));
            }
        }
    }

    void stop() {
        synchronized (this) {
            world = new LinkedHashMap<>();
            devices.clear();
            gatewayIds.clear();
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
        return !a.routers.containsKey(ssid) || a.routers.get(ssid).equals(password);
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
                d = new uSDKDevice(a, uSDKDeviceStatusConst.STATUS_UNCONNECT,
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
            if (world.get(id).online) {
                devices.get(id).netType = uSDKDeviceNetTypeConst.NET_LOCAL;
            } else {
                removed.add(devices.remove(id));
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
        callback.onSmartLinkCallback(device, result);
    }
}

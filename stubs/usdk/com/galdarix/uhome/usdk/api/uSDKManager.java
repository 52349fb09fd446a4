// Stand-in for the appliance device SDK (not the real SDK): it simulates appliances listed in a
// JSON file and answers every call from their state and the call's arguments.
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * SDK lifecycle. startSDK reads the appliances file named by the system property
 * {@code usdk.appliances} (no property: no appliances) afresh at every start (a start after
 * init with another Context restarts the SDK in that Context), writes the
 * description file of each command-set appliance (typeId "0…"/"1…") as plain JSON text to
 * {@code <filesDir>/com.galdarix.uhome.usdk/<typeId>}, and lists the appliances that are on the
 * network as LAN devices. Every callback and listener call arrives on the main thread.
 *
 * <pre>
 * Appliances file:
 * { "appliances": [ {
 *     "id": "0007A8123456",          required, unique: device id = MAC
 *     "typeId": "2…",                required: getUplusId(); "0…"/"1…" command set, "2…" standard
 *     "type": "SPLIT_AIRCONDITION",  a uSDKDeviceTypeConst name (default UNKNOWN)
 *     "ip", "hardwareVersion", "softwareVersion", "devfileVersion", "platform",
 *     "protocolVersion": strings (module info; default null)
 *     "protocol": "STANDARD" | "SIXID" | "OTHER"   (default OTHER; read by the app by reflection)
 *     "attributes": { "name": "value", … }   the only attributes it accepts writes to
 *     "operations": [ "name", … ]   accepted operation names, with the description file's
 *                                   operation keys; none at all = any name
 *     "alarms": [ { "name": "…", "value": "…" } ]   reported once it is READY and on queries
 *     "rssi": -55                    signal; quality >= -50 STRONG, >= -65 GOOD, >= -75 MIDDLE, else WEAK
 *     "online": true                 false = waiting to be put on a network (SmartLink/SoftAP)
 *     "routers": { "ssid": "password", … }   networks it can see (none = it joins any)
 *     "description": { … } or "file.json"   command-set description ({"attributes", "exclusiveAttrs",
 *                                   "operations"}, as the app's JsonParser reads it), inline or a
 *                                   path relative to the appliances file
 * } ] }
 * </pre>
 * Behaviour: connectNeedProperties goes UNCONNECT → CONNECTING → CONNECTED → READY; attributes
 * are visible and writable while CONNECTED or READY; a write or an operation's arguments must name
 * attributes the appliance has; an operation without arguments is a query (all attributes and the
 * alarms are reported again). SmartLink and SoftAP put a waiting appliance on the network when
 * the password matches its entry in "routers". connectToGateway adds the account's devices as
 * NET_REMOTE. Bind info is {@code deviceId=<id>&typeId=<typeId>&hardwareVers=<hw>&softwareVers=<sw>
 * &sign=sha256hex(token + ":" + deviceId)} (see uSDKDevice.getDeviceBindInfo).
 */
public class uSDKManager {
    public static final int SDK_FEATURE_NONE = 0;

    static final String TAG = "uSDK";
    private static final uSDKManager INSTANCE = new uSDKManager();
    private static Handler mainHandler;

    private volatile Context context;
    private Context startedWith;
    private volatile uSDKState state = uSDKState.STATE_STOPPED;
    private volatile boolean logging;
    private volatile int features = SDK_FEATURE_NONE;
    private volatile IuSDKManagerListener listener;
    private String clientId;

    private uSDKManager() {
    }

    public static uSDKManager getSingleInstance() {
        return INSTANCE;
    }

    public String getuSDKVersion() {
        return "4.4.01-standin";
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        log("init");
    }

    public void initLog(uSDKLogLevelConst level, boolean toFile, IuSDKCallback callback) {
        logging = level != null;
        log("initLog " + level + " toFile=" + toFile);
        answer(callback, level == null ? uSDKErrorConst.ERR_USDK_INVALID_PARAM : uSDKErrorConst.RET_USDK_OK);
    }

    public void startSDK(IuSDKCallback callback) {
        uSDKErrorConst result = uSDKErrorConst.RET_USDK_OK;
        synchronized (this) {
            if (state == uSDKState.STATE_STARTED && startedWith != context) {
                // init was given another Context (a new app environment): start afresh in it.
                stopSDK(null);
            }
            if (state != uSDKState.STATE_STARTED) {
                if (context == null) {
                    Log.w(TAG, "startSDK before init(Context)");
                    result = uSDKErrorConst.ERR_USDK_START_FAILED;
                } else {
                    try {
                        Map<String, Appliance> world = Appliance.load(System.getProperty("usdk.appliances"));
                        File dir = new File(context.getFilesDir(), "com.galdarix.uhome.usdk");
                        for (Appliance a : world.values()) {
                            if (a.isCommandSet() && a.description != null) {
                                dir.mkdirs();
                                Files.write(new File(dir, a.typeId).toPath(), a.description.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                        uSDKDeviceManager.getSingleInstance().start(world);
                        state = uSDKState.STATE_STARTED;
                        startedWith = context;
                        log("started with " + world.size() + " appliances");
                    } catch (Exception e) {
                        Log.e(TAG, "cannot load the appliances file " + System.getProperty("usdk.appliances"), e);
                        result = uSDKErrorConst.ERR_USDK_START_FAILED;
                    }
                }
            }
        }
        answer(callback, result);
    }

    public void stopSDK(IuSDKCallback callback) {
        synchronized (this) {
            if (state == uSDKState.STATE_STARTED) {
                state = uSDKState.STATE_STOPPED;
                uSDKDeviceManager.getSingleInstance().stop();
                log("stopped");
            }
        }
        answer(callback, uSDKErrorConst.RET_USDK_OK);
    }

    public uSDKState getSDKState() {
        return state;
    }

    public void enableFeatures(int features) {
        this.features = features;
        log("enableFeatures " + features);
    }

    public void setManagerListener(IuSDKManagerListener listener) {
        this.listener = listener;
    }

    /** A random id made on first use and kept in the SDK's folder, so it stays the same across runs. */
    public synchronized String getClientId(Context context) {
        if (clientId == null) {
            Context c = context != null ? context : this.context;
            File file = c == null ? null : new File(new File(c.getFilesDir(), "com.galdarix.uhome.usdk"), "clientId");
            try {
                if (file != null && file.isFile()) {
                    clientId = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                }
                if (clientId == null || clientId.isEmpty()) {
                    clientId = UUID.randomUUID().toString();
                    if (file != null) {
                        file.getParentFile().mkdirs();
                        Files.write(file.toPath(), clientId.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot keep the client id", e);
            }
        }
        return clientId;
    }

    boolean started() {
        return state == uSDKState.STATE_STARTED;
    }

    static void log(String message) {
        if (INSTANCE.logging) {
            Log.d(TAG, message);
        }
    }

    /** Runs r on the main thread, after what is already queued there. */
    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    static synchronized void postDelayed(Runnable r, long millis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(r, millis);
    }

    static synchronized void cancel(Runnable r) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(r);
        }
    }

    /** Calls back on the main thread. */
    static void answer(final IuSDKCallback callback, final uSDKErrorConst result) {
        log("result " + result);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(result);
                }
            });
        }
    }
}

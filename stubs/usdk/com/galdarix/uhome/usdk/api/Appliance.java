// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One simulated appliance, read from the appliances file (format: uSDKManager). */
final class Appliance {
    final String id;
    final String typeId;
    final uSDKDeviceTypeConst type;
    final String ip;
    final String hardwareVersion;
    final String softwareVersion;
    final String devfileVersion;
    final String platform;
    final String protocolVersion;
    final uSDKDevice.AppProtocolType protocol;
    final int rssi;
    /** Network name to password of the routers the appliance can see. */
    final Map<String, String> routers;
    /** Accepted operation names; empty = any name. */
    final Set<String> operations;
    /** Command-set description file text, or null. */
    final String description;
    /** Alarms as {name, value}. */
    final List<String[]> alarms;
    /** Current attribute values; guarded by itself. */
    private final Map<String, String> attributes;
    /** Whether it is on the network; read on any thread, changed on the main thread. */
    volatile boolean online;

    private Appliance(JSONObject o, File dir) throws JSONException, IOException {
        id = o.getString("id");
        typeId = o.getString("typeId");
        if (id.isEmpty() || typeId.isEmpty()) {
            throw new JSONException("empty id or typeId");
        }
        type = uSDKDeviceTypeConst.valueOf(o.optString("type", "UNKNOWN"));
        ip = opt(o, "ip");
        hardwareVersion = opt(o, "hardwareVersion");
        softwareVersion = opt(o, "softwareVersion");
        devfileVersion = opt(o, "devfileVersion");
        platform = opt(o, "platform");
        protocolVersion = opt(o, "protocolVersion");
        protocol = uSDKDevice.AppProtocolType.valueOf(o.optString("protocol", "OTHER"));
        rssi = o.optInt("rssi", -60);
        online = o.optBoolean("online", true);
        attributes = strings(o.optJSONObject("attributes"));
        routers = strings(o.optJSONObject("routers"));
        alarms = new ArrayList<>();
        JSONArray a = o.optJSONArray("alarms");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject alarm = a.getJSONObject(i);
            alarms.add(new String[]{alarm.getString("name"), alarm.optString("value", "")});
        }
        operations = new LinkedHashSet<>();
        addAll(operations, o.optJSONArray("operations"));
        Object d = o.opt("description");
        JSONObject desc = null;
        if (d instanceof JSONObject) {
            desc = (JSONObject) d;
        } else if (d instanceof String) {
            File f = new File((String) d);
            if (!f.isAbsolute()) {
                f = new File(dir, (String) d);
            }
            desc = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        description = desc == null ? null : desc.toString();
        JSONArray ops = desc == null ? null : desc.optJSONArray("operations");
        for (int i = 0; ops != null && i < ops.length(); i++) {
            operations.add(ops.getJSONObject(i).getString("key"));
        }
    }

    /** Reads the appliances file; null or empty path = no appliances. Keyed by id, in file order. */
    static Map<String, Appliance> load(String path) throws IOException, JSONException {
        Map<String, Appliance> world = new LinkedHashMap<>();
        if (path == null || path.trim().isEmpty()) {
            return world;
        }
        File file = new File(path.trim()).getAbsoluteFile();
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray list = root.getJSONArray("appliances");
        for (int i = 0; i < list.length(); i++) {
            Appliance a = new Appliance(list.getJSONObject(i), file.getParentFile());
            if (world.put(a.id, a) != null) {
                throw new JSONException("duplicate appliance id " + a.id);
            }
        }
        return world;
    }

    boolean isCommandSet() {
        return typeId.startsWith("0") || typeId.startsWith("1");
    }

    boolean hasAttribute(String name) {
        synchronized (attributes) {
            return attributes.containsKey(name);
        }
    }

    void setAttribute(String name, String value) {
        synchronized (attributes) {
            attributes.put(name, value);
        }
    }

    /** Current values as attribute objects, in file order; only the given names if names is non-null. */
    List<uSDKDeviceAttribute> attributes(Iterable<String> names) {
        List<uSDKDeviceAttribute> out = new ArrayList<>();
        synchronized (attributes) {
            Iterable<String> keys = names == null ? attributes.keySet() : names;
            for (String k : keys) {
                out.add(new uSDKDeviceAttribute(k, attributes.get(k)));
            }
        }
        return out;
    }

    uSDKDeviceNetQuality quality() {
        return rssi >= -50 ? uSDKDeviceNetQuality.STRONG : rssi >= -65 ? uSDKDeviceNetQuality.GOOD
                : rssi >= -75 ? uSDKDeviceNetQuality.MIDDLE : uSDKDeviceNetQuality.WEAK;
    }

    private static String opt(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static Map<String, String> strings(JSONObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.isNull(k) ? null : String.valueOf(o.opt(k)));
            }
        }
        return map;
    }

    private static void addAll(Set<String> set, JSONArray a) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) {
            set.add(a.getString(i));
        }
    }
}

/*
 * Stand-in for the cloud: not the real service. A small HTTP server on the JDK's
 * com.sun.net.httpserver, holding everything in memory, that answers the account, device and
 * description-file calls the app makes. The app reaches it through the JVM's http.proxyHost /
 * http.proxyPort settings, so the host names in its URLs do not matter; requests are told apart
 * by their path alone.
 *
 * Start in-process:  int port = cloud.CloudServer.start();   // free loopback port
 *                    ... System.setProperty("http.proxyHost", "127.0.0.1");
 *                        System.setProperty("http.proxyPort", String.valueOf(port));
 *                    cloud.CloudServer.stop();
 * Start by hand:     java -cp <classes>:<org.json> cloud.CloudServer [port] [filesDir]
 *
 * Codes (activation, password reset) are "sent by SMS": printed on standard output as
 * "SMS to <mobile>: <code>".
 */
package cloud;

import static java.net.HttpURLConnection.HTTP_BAD_METHOD;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    /** Bind request path; must equal HttpClient.BIND_DEVICE_SAFE_URL. */
    public static final String BIND_PATH = "/uds/v1/protected/bindDevice";
    /** Folder of standard description files, <typeId>.json; overridden by -Dcloud.files=DIR. */
    public static final String DEFAULT_FILES_DIR = "stubs/cloud/files";

    static final String OK = "00000";
    static final String BAD_PARAMETER = "C00001";
    static final String NOT_LOGGED_IN = "C00002";
    static final String BAD_CODE = "C00003";
    static final String ALREADY_REGISTERED = "C00004";
    static final String NO_ACCOUNT = "C00005";
    static final String BAD_PASSWORD = "C00006";
    static final String HELD_BY_OTHER = "C00007";
    static final String BAD_BIND_INFO = "C00008";
    static final String NOT_BOUND = "C00009";

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Pattern MOBILE = Pattern.compile("\\d{11}");
    private static final Pattern SAFE_ID = Pattern.compile("[0-9A-Za-z_-]{1,128}");
    private static final Pattern UNBIND = Pattern.compile("/uds/v1/protected/([^/]+)/unbindDevice");
    private static final String FILE_PREFIX = "/hardwareconfig/file/model/";

    private static CloudServer running;

    private final HttpServer http;
    private final Path filesDir;
    private final SecureRandom random = new SecureRandom();

    // State, guarded by "this".
    private final Map<String, Account> accounts = new HashMap<>();      // mobile -> account
    private final Map<String, String> tokens = new HashMap<>();         // token -> mobile
    private final Map<String, Code> codes = new HashMap<>();            // purpose:mobile -> code
    private final Map<String, String> lastCodes = new HashMap<>();      // mobile -> last code sent
    private final Map<String, String> owners = new HashMap<>();         // deviceId -> mobile

    private static final class Account {
        String password;
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    private static final class Device {
        String id, name, typeId, hardwareVers, softwareVers;
    }

    private static final class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- public API

    /** Starts a fresh server (empty state) on a free loopback port; returns the port. */
    public static int start() throws IOException {
        return start(0);
    }

    /** Starts a fresh server on 127.0.0.1:port (0 = free port); a running one is stopped first. */
    public static int start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("cloud.files", DEFAULT_FILES_DIR)));
    }

    public static synchronized int start(int port, Path filesDir) throws IOException {
        stop();
        running = new CloudServer(port, filesDir);
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** Port of the running server, or -1. */
    public static synchronized int port() {
        return running == null ? -1 : running.http.getAddress().getPort();
    }

    /** The last code "sent by SMS" to this mobile (activation or reset), or null. */
    public static String lastCode(String mobile) {
        CloudServer s;
        synchronized (CloudServer.class) {
            s = running;
        }
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.lastCodes.get(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = Paths.get(args.length > 1 ? args[1] : System.getProperty("cloud.files", DEFAULT_FILES_DIR));
        int p = start(port, dir);
        System.out.println("cloud stand-in listening on 127.0.0.1:" + p + " (files: " + dir.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- server

    private CloudServer(int port, Path filesDir) throws IOException {
        this.filesDir = filesDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            reply = dispatch(ex, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = text(HTTP_INTERNAL_ERROR, "internal error: " + e);
        }
        System.out.println("[cloud] " + ex.getRequestMethod() + " " + path + " -> " + reply.status
                + (reply.type.startsWith("application/json") && reply.body.length < 300
                ? " " + new String(reply.body, StandardCharsets.UTF_8) : ""));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (path.equals("/hardwareconfig/file/getFuncModelJsonUrl")) {
            return "GET".equals(method) ? modelUrl(ex) : text(HTTP_BAD_METHOD, "GET only");
        }
        if (path.startsWith(FILE_PREFIX)) {
            return "GET".equals(method) ? modelFile(path.substring(FILE_PREFIX.length())) : text(HTTP_BAD_METHOD, "GET only");
        }
        if (!path.startsWith("/openapi/v2/") && !path.startsWith("/uds/v1/")) {
            return text(HTTP_NOT_FOUND, "no such path: " + path);
        }
        if (!"POST".equals(method)) {
            return text(HTTP_BAD_METHOD, "POST only");
        }
        String raw = readBody(ex);
        JSONObject body;
        try {
            body = raw.trim().isEmpty() ? new JSONObject() : new JSONObject(raw);
        } catch (JSONException e) {
            return json(fail(BAD_PARAMETER, "body is not a JSON object"));
        }
        String token = ex.getRequestHeaders().getFirst("accessToken");
        Matcher unbind = UNBIND.matcher(path);
        synchronized (this) {
            switch (path) {
                case "/openapi/v2/user/applyActivationCode":
                    return applyActivationCode(body);
                case "/openapi/v2/user/registerAndlogin":
                    return registerAndLogin(body);
                case "/openapi/v2/user/applyReset":
                    return applyReset(body);
                case "/openapi/v2/user/reset":
                    return reset(body);
                case "/openapi/v2/user/login":
                    return login(body);
                case "/openapi/v2/user/logout":
                    return logout(token);
                case "/openapi/v2/device/queryList":
                    return queryList(token);
                case BIND_PATH:
                    return bind(token, body);
                default:
                    if (unbind.matches()) {
                        return unbind(token, unbind.group(1), body);
                    }
                    return text(HTTP_NOT_FOUND, "no such path: " + path);
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply applyActivationCode(JSONObject body) {
        String mobile = body.optString("mobile", "").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return json(fail(BAD_PARAMETER, "mobile must be 11 digits"));
        }
        if (accounts.containsKey(mobile)) {
            return json(fail(ALREADY_REGISTERED, "mobile already registered"));
        }
        sendCode("register", mobile);
        return json(ok());
    }

    private Reply registerAndLogin(JSONObject body) {
        String mobile = body.optString("mobile", "").trim();
        String password = body.optString("password", "");
        String uvc = body.optString("uvc", "").trim();
        if (!MOBILE.matcher(mobile).matches() || password.isEmpty() || uvc.isEmpty()) {
            return json(fail(BAD_PARAMETER, "mobile (11 digits), password and uvc are required"));
        }
        if (accounts.containsKey(mobile)) {
            return json(fail(ALREADY_REGISTERED, "mobile already registered"));
        }
        if (!takeCode("register", mobile, uvc)) {
            return json(fail(BAD_CODE, "activation code wrong or expired"));
        }
        Account a = new Account();
        a.password = password;
        accounts.put(mobile, a);
        return withToken(mobile);
    }

    private Reply applyReset(JSONObject body) {
        String mobile = body.optString("loginId", "").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return json(fail(BAD_PARAMETER, "loginId must be 11 digits"));
        }
        if (!accounts.containsKey(mobile)) {
            return json(fail(NO_ACCOUNT, "no account for this mobile"));
        }
        sendCode("reset", mobile);
        return json(ok());
    }

    private Reply reset(JSONObject body) {
        String mobile = body.optString("loginId", "").trim();
        String newPwd = body.optString("newPwd", "");
        String uvc = body.optString("uvc", "").trim();
        if (mobile.isEmpty() || newPwd.isEmpty() || uvc.isEmpty()) {
            return json(fail(BAD_PARAMETER, "loginId, newPwd and uvc are required"));
        }
        Account a = accounts.get(mobile);
        if (a == null) {
            return json(fail(NO_ACCOUNT, "no account for this mobile"));
        }
        if (!takeCode("reset", mobile, uvc)) {
            return json(fail(BAD_CODE, "reset code wrong or expired"));
        }
        a.password = newPwd;
        tokens.values().removeIf(mobile::equals);   // a new password ends every session
        return json(ok());
    }

    private Reply login(JSONObject body) {
        String mobile = body.optString("loginId", "").trim();
        String password = body.optString("password", "");
        if (mobile.isEmpty() || password.isEmpty()) {
            return json(fail(BAD_PARAMETER, "loginId and password are required"));
        }
        Account a = accounts.get(mobile);
        if (a == null) {
            return json(fail(NO_ACCOUNT, "no account for this mobile"));
        }
        if (!a.password.equals(password)) {
            return json(fail(BAD_PASSWORD, "wrong password"));
        }
        return withToken(mobile);
    }

    private Reply logout(String token) {
        if (owner(token) == null) {
            return json(fail(NOT_LOGGED_IN, "accessToken missing or not valid"));
        }
        tokens.remove(token);
        return json(ok());
    }

    /** Success reply carrying a fresh token, in the body and in the accessToken header. */
    private Reply withToken(String mobile) {
        String token = hex(16);
        tokens.put(token, mobile);
        JSONObject o = ok();
        put(o, "accessToken", token);
        put(o, "userId", mobile);
        Reply r = json(o);
        r.headers.put("accessToken", token);
        return r;
    }

    private void sendCode(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + mobile, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    /** True (and the code is used up) when it matches the live code for that purpose. */
    private boolean takeCode(String purpose, String mobile, String given) {
        String key = purpose + ":" + mobile;
        Code c = codes.get(key);
        if (c == null || System.currentTimeMillis() > c.expires || !c.value.equals(given)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private String owner(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---------------------------------------------------------------- devices

    private Reply queryList(String token) {
        String mobile = owner(token);
        if (mobile == null) {
            return json(fail(NOT_LOGGED_IN, "accessToken missing or not valid"));
        }
        JSONArray list = new JSONArray();
        for (Device d : accounts.get(mobile).devices.values()) {
            JSONObject typeInfo = new JSONObject();
            put(typeInfo, "typeId", d.typeId);
            JSONArray infos = new JSONArray();
            if (d.hardwareVers != null) {
                infos.put(pair("hardwareVers", d.hardwareVers));
            }
            if (d.softwareVers != null) {
                infos.put(pair("softwareVers", d.softwareVers));
            }
            JSONObject module = new JSONObject();
            put(module, "moduleId", d.id);
            put(module, "moduleType", "wifimodule");
            put(module, "moduleInfos", infos);
            JSONObject item = new JSONObject();
            put(item, "id", d.id);
            put(item, "name", d.name);
            put(item, "typeInfo", typeInfo);
            put(item, "deviceModules", new JSONArray().put(module));
            list.put(item);
        }
        JSONObject o = ok();
        put(o, "devices", list);
        return json(o);
    }

    private Reply bind(String token, JSONObject body) {
        String mobile = owner(token);
        if (mobile == null) {
            return json(fail(NOT_LOGGED_IN, "accessToken missing or not valid"));
        }
        String deviceId = body.optString("deviceId", "").trim();
        String data = body.optString("data", "");
        if (!SAFE_ID.matcher(deviceId).matches()) {
            return json(fail(BAD_PARAMETER, "deviceId is required"));
        }
        if (data.trim().isEmpty()) {
            return json(fail(BAD_BIND_INFO, "bind info is empty"));
        }
        if (!Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(deviceId) + "(?![0-9A-Za-z])").matcher(data).find()) {
            return json(fail(BAD_BIND_INFO, "bind info was made for another device"));
        }
        String holder = owners.get(deviceId);
        if (holder != null && !holder.equals(mobile)) {
            return json(fail(HELD_BY_OTHER, "device is bound to another account"));
        }
        Device d = new Device();
        d.id = deviceId;
        String name = body.optString("name", "").trim();
        d.name = name.isEmpty() ? deviceId : name;
        d.typeId = field(data, "typeId", "uplusId");
        if (d.typeId == null) {
            d.typeId = "";
        }
        d.hardwareVers = field(data, "hardwareVers");
        d.softwareVers = field(data, "softwareVers");
        owners.put(deviceId, mobile);
        accounts.get(mobile).devices.put(deviceId, d);
        return json(ok());
    }

    private Reply unbind(String token, String deviceId, JSONObject body) {
        String mobile = owner(token);
        if (mobile == null) {
            return json(fail(NOT_LOGGED_IN, "accessToken missing or not valid"));
        }
        String inBody = body.optString("deviceId", "");
        if (!inBody.isEmpty() && !inBody.equals(deviceId)) {
            return json(fail(BAD_PARAMETER, "deviceId in body differs from the path"));
        }
        if (accounts.get(mobile).devices.remove(deviceId) == null) {
            return json(fail(NOT_BOUND, "device is not bound to this account"));
        }
        owners.remove(deviceId);
        return json(ok());
    }

    /**
     * Optional details in the bind info: a JSON object with these keys, or "key=value" /
     * "key:value" pairs anywhere in the string. Null when absent.
     */
    private static String field(String data, String... keys) {
        String t = data.trim();
        if (t.startsWith("{")) {
            try {
                JSONObject o = new JSONObject(t);
                for (String k : keys) {
                    if (o.has(k) && !o.isNull(k)) {
                        return o.get(k).toString();
                    }
                }
                return null;
            } catch (JSONException e) {
                // fall through to the pair form
            }
        }
        for (String k : keys) {
            Matcher m = Pattern.compile("\\b" + k + "\"?\\s*[=:]\\s*\"?([^\\s;,&\"}]+)").matcher(data);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- description files

    private Reply modelUrl(HttpExchange ex) {
        String typeId = query(ex.getRequestURI()).get("typeid");
        JSONObject o = new JSONObject();
        if (typeId == null || typeId.isEmpty()) {
            put(o, "status", "0");
            put(o, "message", "typeid is required");
            return json(o);
        }
        String url = "";
        if (SAFE_ID.matcher(typeId).matches() && Files.isRegularFile(filesDir.resolve(typeId + ".json"))) {
            url = "http://" + host(ex) + FILE_PREFIX + typeId + ".json";
        }
        JSONObject data = new JSONObject();
        put(data, "url", url);
        put(o, "status", "1");
        put(o, "data", data);
        return json(o);
    }

    private Reply modelFile(String name) throws IOException {
        if (!name.endsWith(".json") || !SAFE_ID.matcher(name.substring(0, name.length() - ".json".length())).matches()) {
            return text(HTTP_NOT_FOUND, "no such file");
        }
        Path f = filesDir.resolve(name);
        if (!Files.isRegularFile(f)) {
            return text(HTTP_NOT_FOUND, "no such file");
        }
        return new Reply(HTTP_OK, "application/json;charset=UTF-8", Files.readAllBytes(f));
    }

    /** Host (and port) the client asked for, so the file URL goes the same way as the request. */
    private static String host(HttpExchange ex) {
        URI u = ex.getRequestURI();
        if (u.getHost() != null) {
            return u.getPort() < 0 ? u.getHost() : u.getHost() + ":" + u.getPort();
        }
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? "config.example" : h;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> query(URI u) {
        Map<String, String> m = new HashMap<>();
        String q = u.getRawQuery();
        if (q == null) {
            return m;
        }
        for (String part : q.split("&")) {
            int i = part.indexOf('=');
            String k = decode(i < 0 ? part : part.substring(0, i));
            String v = i < 0 ? "" : decode(part.substring(i + 1));
            m.putIfAbsent(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static JSONObject ok() {
        return fail(OK, "success");
    }

    private static JSONObject fail(String code, String info) {
        JSONObject o = new JSONObject();
        put(o, "retCode", code);
        put(o, "retInfo", info);
        return o;
    }

    private static JSONObject pair(String key, String value) {
        JSONObject o = new JSONObject();
        put(o, "key", key);
        put(o, "value", value);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply json(JSONObject o) {
        return new Reply(HTTP_OK, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String msg) {
        return new Reply(status, "text/plain;charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
    }
}

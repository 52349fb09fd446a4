/*
 * Sends one blocking GET or POST to the cloud and returns the status with the whole reply body.
 * The path decides both the request URL and which signing header form is built. Environment and
 * session are static: baseUrl picks the server, and token is sent with every request and refreshed
 * from reply headers, so all callers share one login. getInstance only hands out one shared
 * object, which keeps no state of its own.
 */
package com.galdarix.ubic.haigeek.hardTestTool.https;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP client for the cloud API. Callers run doRequest on a worker thread and hand the
 * reply to their own Handler.
 */
public class HttpClient {
    /**
     * 开发环境
     */
    public static final String testUrl = "http://api-test.example";
    /**
     * 生产环境
     */
    public static final String onLineUrl = "http://api.example";

    /**
     * Root of every request path; set when an environment is picked.
     */
    public static String baseUrl = onLineUrl;

    /**
     * Access token of the logged-in user, taken from the "accessToken" header of a reply. Sent as
     * the "accessToken" header of every request; null when nobody is logged in.
     */
    public static String token;

    /**
     * 安全绑定设备
     */
    public static final String BIND_DEVICE_SAFE_URL = "/uds/v1/protected/bindDevice";

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30000;

    private static HttpClient instance;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * @param path    a path under baseUrl, or a full http(s) URL
     * @param method  1 = POST with content as a JSON body, 2 = GET
     * @param content JSON body, "" for none
     * @return the status and body text; an error status is returned, not thrown
     */
    public HttpResponse doRequest(Context context, String path, int method, String content) throws IOException {
        // A null body becomes empty so the header builder and the POST always get a string.
        if (content == null) {
            content = "";
        }
        // Both http and https URLs pass through unchanged; anything else is appended to baseUrl.
        String url = path.startsWith("http") ? path : baseUrl + path;

        // The /uds/ API signs with SHA-256 over the path as well; the /openapi/ API signs with MD5.
        Map<String, String> header;
        // A full URL never starts with /uds/, so it always takes the second header form.
        if (path.startsWith("/uds/")) {
            header = MakeRequsetJson.buildCommonHeader(context, token, content, path);
        } else {
            header = MakeRequsetJson.buildCommonHeader(context, token, content);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // A null value (no token yet) is left out rather than sent as an empty header.
                if (entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Any method value other than 1 is sent as GET, and content is then not written.
            if (method == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body = content.getBytes("UTF-8");
                // The length counts UTF-8 bytes, not characters, so a body with multibyte text is
                // declared at its real size.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }

            int status = conn.getResponseCode();
            InputStream is;
            // getInputStream throws for an error status, so the error stream supplies the body in
            // that case.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
            }
            String body = readText(is);

            String accessToken = conn.getHeaderField("accessToken");
            // A reply without the header keeps the current token; only a non-empty value replaces
            // it.
            if (!TextUtils.isEmpty(accessToken)) {
                token = accessToken;
            }
            return new HttpResponse(status, body);
        } finally {
            // Runs even when sending or reading throws, so every request releases its connection.
            conn.disconnect();
        }
    }

    private static String readText(InputStream is) throws IOException {
        if (is == null) {
            // A reply with no body stream gives an empty string.
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            is.close();
        }
        // Decoded only after all bytes are in, so a multibyte character split across two 4096-byte
        // reads stays whole.
        return bos.toString("UTF-8");
    }
}

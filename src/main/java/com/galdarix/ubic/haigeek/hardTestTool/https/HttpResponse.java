/*
 * Wraps an HTTP status and body; a non-empty body is parsed at construction to pull out retCode
 * and retInfo, while deviceID is only set through its setter.
 */
package com.galdarix.ubic.haigeek.hardTestTool.https;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    private int status;
    private String body;
    private String deviceID;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
        if (!TextUtils.isEmpty(body)) {
            parseBody(body);
        }
    }

    public String retCode, retInfo;

    /**
     * If the body is not JSON or lacks a key, the error is printed and any field not yet reached
     * stays as it was, null for a fresh object.
     */
    public void parseBody(String body) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
            retCode = jsonObject.getString("retCode");
            retInfo = jsonObject.getString("retInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}

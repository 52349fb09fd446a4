/*
 * Fetches and caches the UI description JSON for each device. loadData asks a config service for
 * the file's download address (getModelUrl, via getDataByUrl), then downloads the file. It
 * compares the file's "Version" field with the version remembered in default SharedPreferences,
 * using whoMax. A newer download is written to app-private storage as the id plus
 * "_ui_config.json" and its version is recorded; otherwise, or when the address or download fails,
 * the stored copy is read back. getUIFileUrl and getUIFile instead fetch a URL on a new thread
 * through HttpClient and pass the response to a callback.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galdarix.ubic.haigeek.hardTestTool.exception.UIFileNotException;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Appended to the device id in every cache name, so the path checked in loadData and the names
     * used by saveByContext and readByContext all point to the same file.
     */
    public static final String filePostfix = "_ui_config.json";

    /**
     * Returns the JSON text, or null when there is no usable address or download and nothing is
     * cached. It throws UIFileNotException only when the service gives no address and no local
     * file exists, and it lets the JSONException from getModelUrl pass out.
     */
    public static String loadData(Context ctx, String uPlusId) throws JSONException,
            UIFileNotException {
        String path = ctx.getFilesDir() + "/" + uPlusId + filePostfix;
        File uiDescDataFile = new File(path);
        boolean isuiDescFileExists = uiDescDataFile.exists();
        // Left null when the file is missing, which makes whoMax report any download as new, so a
        // successful download is saved in that case.
        String uiDescDataFileVer = null;
        if (isuiDescFileExists) {
            uiDescDataFileVer = getUiDescDataFileVer(ctx, uPlusId);
        }
        String urlStr = "http://config.vendor.example/hardwareconfig/file/getFuncModelJsonUrl?typeid=" + uPlusId
                + "&servicename=SDK&servicekey=YOUR_SERVICE_KEY";
        // the service key is masked before logging
        APPConstants.log("uSDK 机器模型文档下载地址:" + urlStr.replaceAll("servicekey=[^&]*", "servicekey=***"));
        // Null or empty when the address request itself fails; a reply whose status is not "1"
        // throws instead.
        String uiDescDataFileDownUrl = getModelUrl(urlStr);
        String uiDescDataJsonDataForReturn;
        if (TextUtils.isEmpty(uiDescDataFileDownUrl)) {
            if (!isuiDescFileExists) {
                APPConstants.log("get ui desc file url  is null ,local not have this file");
                APPConstants.log(uPlusId + "-获取设备界面描述文件下载地址失败-本地也没有相应的界面描述文件!");
                throw new UIFileNotException("设备界面描述文件下载地址为空，请联系示例网同事");
            } else {
                APPConstants.log("get ui desc file url  is null ,get file from local");
                byte[] arr = readByContext(ctx, uPlusId);
                uiDescDataJsonDataForReturn = new String(arr);
            }
        } else if (!uiDescDataFileDownUrl.startsWith("http") && !uiDescDataFileDownUrl.startsWith("https")) {
            APPConstants.log("down load ui desc file url not start with http or https");
            System.err.println("界面描述文件下载地址不是以http或https开头");
            if (isuiDescFileExists) {
                System.err.println("云平台给出的地址不是以http或https开头，加载本地界面描述文件：" + uPlusId);
                byte[] arr = readByContext(ctx, uPlusId);
                uiDescDataJsonDataForReturn = new String(arr);
            } else {
                uiDescDataJsonDataForReturn = null;
            }
        } else {
            byte[] uiDescDataFromUCloudServerByteArr = getDataByUrl(uiDescDataFileDownUrl);
            if (uiDescDataFromUCloudServerByteArr != null) {
                uiDescDataJsonDataForReturn = new String(uiDescDataFromUCloudServerByteArr);
                String uiDescDataFileDownLoadVer = null;
                try {
                    JSONObject uiDescDataFileJson = new JSONObject(uiDescDataJsonDataForReturn);
                    // A download without a readable Version string leaves the new version null,
                    // and whoMax then answers "old" when a version is stored, so the cached file
                    // is used.
                    uiDescDataFileDownLoadVer = uiDescDataFileJson.getString("Version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String verCmpResult = whoMax(uiDescDataFileDownLoadVer, uiDescDataFileVer);
                if ("new".equals(verCmpResult)) {
                    // The version is recorded only after the file write succeeds, so a failed
                    // write leaves the previous version paired with the previous file.
                    if (saveByContext(ctx, uPlusId, uiDescDataJsonDataForReturn)) {
                        saveUiDescDataFileVer(ctx, uiDescDataFileDownLoadVer, uPlusId);
                    }
                } else {
                    // Reached only when a stored version was read for an existing file, so the
                    // downloaded text is replaced by the cached text.
                    byte[] arr = readByContext(ctx, uPlusId);
                    uiDescDataJsonDataForReturn = new String(arr);
                }
            } else {
                if (!isuiDescFileExists) {
                    APPConstants.log("down load ui desc file failed,local not have this file");
                    System.err.println(uPlusId + "-下载设备界面描述文件失败!-本地也没有对应的文件");
                    uiDescDataJsonDataForReturn = null;
                } else {
                    APPConstants.log("down load ui desc file failed,get file from local");
                    System.out.println("下载界面描述文件失败!-使用本地存储的界面描述文件:" + uPlusId);
                    byte[] arr = readByContext(ctx, uPlusId);
                    uiDescDataJsonDataForReturn = new String(arr);
                }
            }
        }
        return uiDescDataJsonDataForReturn;
    }

    /**
     * Returns "new" when verNew should replace verOld and "old" otherwise. It compares only the
     * first two dot-separated parts as integers: "1.10" against "1.9" gives "new" because 10 > 9,
     * while "2.0.1" against "2.0.5" gives "old" because the third part is ignored. A missing old
     * version gives "new"; a missing new version or equal strings give "old".
     */
    public static String whoMax(String verNew, String verOld) {
        String s;
        if (verOld == null) {
            s = "new";
        } else if (verNew == null || verOld.equals(verNew)) {
            s = "old";
        } else {
            String[] verNewStrArr = verNew.split("\\.");
            String[] verOldStrArr = verOld.split("\\.");
            for (int i = 0; i < 2; i++) {
                int verNewPart = Integer
                        .valueOf(verNewStrArr[i]);
                int verOldPart = Integer
                        .valueOf(verOldStrArr[i]);
                if (verNewPart > verOldPart) {
                    return "new";
                }
                if (verNewPart < verOldPart) {
                    return "old";
                }
            }
            return "old";
        }
        return s;
    }

    public static boolean saveByContext(Context context, String fileName, String data) {
        FileOutputStream out;
        try {
            // MODE_PRIVATE replaces any existing file of the same name, and the text is written as
            // UTF-8.
            out = context.openFileOutput(fileName + filePostfix, Context.MODE_PRIVATE);//默认操作：如果存在同名文件则覆盖源文件
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any failure while opening, writing or closing is printed and turns into false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the whole cached file into memory in 1024-byte chunks; the name is relative to the
     * app's files directory, the same place saveByContext writes to.
     */
    public static byte[] readByContext(Context context, String fileName) {
        FileInputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            //直接输入输出文件名不用加上路径
            is = context.openFileInput(
                    fileName + filePostfix);
            if (is == null) {
                return null;
            }
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

    /**
     * Expects a JSON reply with a "status" and a "data" object that holds "url"; returns null only
     * when nothing was downloaded.
     */
    public static String getModelUrl(String urlStr) throws JSONException {
        byte[] barr = getDataByUrl(urlStr);
        String result = null;
        if (barr == null) {
            APPConstants.log("getDataByUrl(urlStr) barr is null ");
        } else {
            String dataStr = new String(barr);
            APPConstants.log("界面描述文件下载地址：" + dataStr);
        }
        if (barr != null) {
            String data = new String(barr);
            JSONObject reply = new JSONObject(data);
            String retCode = reply.getString("status");
            // Any status other than "1" is raised as a JSONException, which loadData does not
            // catch.
            if (!retCode.equals("1")) {
                throw new JSONException("界面描述文件下  status is " + retCode);
            }
            JSONObject jsonObj = reply.getJSONObject("data");
            if (jsonObj == null) {
                throw new JSONException("界面描述文件下  data is null");
            } else {
                result = jsonObj.getString("url");
            }
        }
        return result;
    }

    /**
     * Buffers the whole response body in memory. Returns null on any exception, including a
     * malformed URL, a timeout, or an HTTP error status, which makes getInputStream throw.
     */
    public static byte[] getDataByUrl(String urlStr) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        byte[] byteArray = null;
        ByteArrayOutputStream bos = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            APPConstants.log("conn.getResponseCode = " + conn.getResponseCode());
            if (is == null) {
                APPConstants.log("getDataByUrl InputStream is null");
                return null;
            }
            bis = new BufferedInputStream(is);
            bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int curSize;
            while ((curSize = bis.read(buff)) != -1) {
                bos.write(buff, 0, curSize);
            }
            byteArray = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            APPConstants.log(e.getMessage());
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * The device id itself is the preference key; commit writes synchronously.
     * getUiDescDataFileVer reads the same key and returns null when it is unset.
     */
    public static void saveUiDescDataFileVer(Context ctx, String ver, String uPlusId) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor preEditor = appPreferences.edit();
        preEditor.putString(uPlusId, ver);
        preEditor.commit();
    }

    public static String getUiDescDataFileVer(Context ctx, String uPlusId) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return appPreferences.getString(uPlusId, null);
    }

    /**
     * Runs the request on a new thread. The listener is called on that thread, not the main
     * thread, and receives null when doRequest throws.
     */
    public static void getUIFileUrl(final Context ctx, final String url, final RequestCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse httpResponse = null;
                try {
                    httpResponse = HttpClient.getInstance().doRequest(ctx, url, 2, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取的结果通过接口回调
                listener.onCallBack(httpResponse);
            }
        }).start();
    }

    /**
     * Follows the same flow as getUIFileUrl: one new thread per call, the same request arguments,
     * and the listener called there with the response or null.
     */
    public static void getUIFile(final Context ctx,final String url, final RequestCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse httpResponse = null;
                try {
                    httpResponse = HttpClient.getInstance().doRequest(ctx, url, 2,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取的结果通过接口回调
                listener.onCallBack(httpResponse);

            }
        }).start();
    }

}

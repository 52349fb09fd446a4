/*
 * Fetches a device's UI description JSON, keeping one copy per id in app-private storage named id
 * plus filePostfix and its version in the default shared preferences under that id. loadData asks
 * a config service for a download URL through getModelUrl, downloads it with getDataByUrl,
 * compares the server "Version" with the stored one through whoMax, and either saves the new
 * content and version or falls back to the local copy. getUIFileUrl and getUIFile each run one
 * HttpClient request on a new thread and pass the response, null when the request threw, to the
 * listener.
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

public class FileUtils2 {

	public static final String filePostfix = "_ui_config.json";

	/**
	 * 检查本地界面描述文件是否有更新或是否存在，如有更新或本地无对应的界面描述文件，从服务器获取最新文件并保存至本地后返回；
	 * 如果获取失败，则检查本地是否存在对应界面描述文件，如果存在返回本地保存的对应文件，否则返回null；
	 * 下载地址为空且本地没有对应文件时throw UIFileNotException
	 *
	 * @throws UIFileNotException
	 * @throws JSONException
	 */
	public static String loadData(Context ctx, String uPlusId) throws JSONException, UIFileNotException {
		// getFilesDir is the directory openFileOutput and openFileInput use, so this existence
		// check refers to the same file that saveByContext writes and readByContext reads.
		String uiDescDataFileName = ctx.getFilesDir() + "/" + uPlusId + filePostfix;
		File uiDescDataFile = new File(uiDescDataFileName);
		boolean isuiDescFileExists = uiDescDataFile.exists();
		// 界面描述文件版本号
		String uiDescDataFileVer = null;
		if (isuiDescFileExists) {
			// The version is only read when the file exists. With no file it stays null, so whoMax
			// returns "new" and any download is saved.
			uiDescDataFileVer = getUiDescDataFileVer(ctx, uPlusId); // 本地版本号
		}
		String urlStr = ("http://config.example/hardwareconfig/file/getFuncModelJsonUrl" + "?typeid=" + uPlusId
		        + "&servicename=SDK&servicekey=SERVICE_KEY_PLACEHOLDER");
		// 日志中不输出servicekey
		APPConstants.log("uSDK 机器模型文档下载地址:" + urlStr.replaceAll("servicekey=[^&]*", "servicekey=***"));
		// Null when the config request fails. A reply with a status other than "1" throws
		// JSONException, which leaves loadData before any local fallback.
		String uiDescDataFileDownUrl = getModelUrl(urlStr); // 获取机器模型文档下载地址
		String uiDescDataJsonDataForReturn = null; // 界面描述文件内容
		// isEmpty covers both null and "".
		if (TextUtils.isEmpty(uiDescDataFileDownUrl)) { // 如果下载链接为空
			if (!isuiDescFileExists) { // 判断本地是否存在对应的界面描述文件
				APPConstants.log("get ui desc file url  is null ,local not have this file");
				APPConstants.log(uPlusId + "-获取设备界面描述文件下载地址失败-本地也没有相应的界面描述文件!");
				throw new UIFileNotException("设备界面描述文件下载地址为空，请联系示例网同事");
			} else {
				APPConstants.log("get ui desc file url  is null ,get file from local");
				// 从本地获取界面描述文件
				byte[] uiDescDataByteArr = readByContext(ctx, uPlusId);
				uiDescDataJsonDataForReturn = new String(uiDescDataByteArr);
			}
		} else if (uiDescDataFileDownUrl.startsWith("http")
		        || (uiDescDataFileDownUrl.startsWith("https"))) {
			byte[] uiDescDataFromUCloudServerByteArr = getDataByUrl(uiDescDataFileDownUrl); // 从云平台获取界面描述文件
			if (uiDescDataFromUCloudServerByteArr != null) { // 服务器返回界面描述文件内容时，按版本号决定是否更新本地
				uiDescDataJsonDataForReturn = new String(uiDescDataFromUCloudServerByteArr);
				JSONObject uiDescDataFileJson;
				String uiDescDataFileDownLoadVer = null;
				try {
					uiDescDataFileJson = new JSONObject(uiDescDataJsonDataForReturn);
					// If parsing fails, the version stays null. With a stored version whoMax then
					// gives "old" and the local copy is returned. Without one it gives "new" and
					// the content is saved along with a null version.
					uiDescDataFileDownLoadVer = uiDescDataFileJson.getString("Version");
				} catch (JSONException e) {
					e.printStackTrace();
				}// 服务器界面描述文件版本号
				// Only "new" keeps the downloaded text and saves it. An equal, older or missing
				// server version returns the local file's content instead.
				String verCmpResult = whoMax(uiDescDataFileDownLoadVer, uiDescDataFileVer);
				if ("new".equals(verCmpResult)) {
					// The content is written first, and the version is recorded only when the write
					// succeeds.
					if (saveByContext(ctx, uPlusId, uiDescDataJsonDataForReturn)) { // 将最新的界面描述内容更新到本地
						// Stored under uPlusId, the same key getUiDescDataFileVer reads.
						saveUiDescDataFileVer(ctx, uiDescDataFileDownLoadVer, uPlusId); // 将界面描述文件的版本号更新到preference中
					}
				} else {
					byte[] uiDescDataByteArr = readByContext(ctx, uPlusId);
					uiDescDataJsonDataForReturn = new String(uiDescDataByteArr);
				}
			} else { // 服务器内容为空时，尝试从本地获取
				// With no local copy the method returns null rather than throwing, unlike the
				// empty-URL case.
				if (!isuiDescFileExists) {
					APPConstants.log("down load ui desc file failed,local not have this file");
					System.err.println(uPlusId + "-下载设备界面描述文件失败!-本地也没有对应的文件");
				} else {
					APPConstants.log("down load ui desc file failed,get file from local");
					System.out.println("下载界面描述文件失败!-使用本地存储的界面描述文件:" + uPlusId);
					// 从本地获取界面描述文件
					byte[] uiDescDataByteArr = readByContext(ctx, uPlusId);
					uiDescDataJsonDataForReturn = new String(uiDescDataByteArr);
				}
			}
		} else {
			APPConstants.log("down load ui desc file url not start with http or https");
			System.err.println("界面描述文件下载地址不是以http或https开头");
			// Without a local file the result is null.
			if (isuiDescFileExists) {
				// 从本地获取界面描述文件
				System.err.println("云平台给出的地址不是以http或https开头，加载本地界面描述文件：" + uPlusId);
				byte[] uiDescDataByteArr = readByContext(ctx, uPlusId);
				uiDescDataJsonDataForReturn = new String(uiDescDataByteArr);
			}
		}
		return uiDescDataJsonDataForReturn;
	}

	/**
	 * 界面描述文件版本比较，检查是否需要更新本地
	 *
	 * @param downloadFileVer
	 *            服务器上界面描述文件版本号
	 * @param localUiDescFileVer
	 *            本地界面描述文件版本号
	 * @return 最新的版本号："new" or 过时的版本号 "old"
	 */
	public static String whoMax(String downloadFileVer, String localUiDescFileVer) {
		// Only the first two dot-separated integers are compared, and equal strings give "old".
		// "1.10" against "1.9" gives "new" because 10 > 9. "1.2.5" against "1.2.3" gives "old"
		// because the third part is ignored. A null download version gives "old" when there is a
		// local version. Otherwise both versions need at least two numeric parts.
		if (null == localUiDescFileVer) {
			// A missing local version means whatever was downloaded counts as newer.
			return "new";
		}
		if (null == downloadFileVer || localUiDescFileVer.equals(downloadFileVer)) {
			return "old";
		}
		String[] downloadFileVerStrArr = downloadFileVer.split("\\.");
		String[] localFileVerStrArr = localUiDescFileVer.split("\\.");
		for (int i = 0; i < 2; i++) {
			int downloadFileVerPart = Integer.valueOf(downloadFileVerStrArr[i]);
			int localFileVerPart = Integer.valueOf(localFileVerStrArr[i]);
			if (downloadFileVerPart > localFileVerPart) {
				return "new";
			}
			if (downloadFileVerPart < localFileVerPart) {
				return "old";
			}
		}
		return "old";
	}

	/**
	 * 根据context保存内容到文件
	 *
	 * @return false when the file could not be written
	 */
	public static boolean saveByContext(Context ctx, String fileName, String data) {
		try {
			// MODE_PRIVATE replaces any existing file. Write errors are printed and give false.
			FileOutputStream out = ctx.openFileOutput(fileName + filePostfix, Context.MODE_PRIVATE);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 读取指定文件，返回文件内容；文件流为空时返回null
	 */
	public static byte[] readByContext(Context ctx, String fileName) {
		FileInputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			is = ctx.openFileInput(fileName + filePostfix);
			if (is == null) {
				return null;
			}
			bos = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
			// the collected bytes.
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
	 * 获取查描述文件下载路径
	 *
	 * @throws JSONException
	 */
	public static String getModelUrl(String urlStr) throws JSONException {
		// Expects a reply shaped like {"status":"1","data":{"url":...}}. A missing key makes
		// getString throw JSONException.
		byte[] barr = getDataByUrl(urlStr);
		String result = null;
		if (barr == null) {
			APPConstants.log("getDataByUrl(urlStr) barr is null ");
		} else {
			String dataStr = new String(barr);
			APPConstants.log("界面描述文件下载地址：" + dataStr);
			if (barr != null) {
				String data = new String(barr);
				JSONObject reply = new JSONObject(data);
				// Any status other than "1" is turned into a JSONException.
				String retCode = reply.getString("status");
				if (!retCode.equals("1"))
					throw new JSONException("界面描述文件下  status is " + retCode);

				JSONObject jsonObj = reply.getJSONObject("data");
				if (jsonObj == null)
					throw new JSONException("界面描述文件下  data is null");

				result = jsonObj.getString("url");
			}
		}
		return result;
	}

	/**
	 * 根据输入url从网络获取数据
	 */
	public static byte[] getDataByUrl(String urlStr) {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		byte[] byteArray = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// 30000 ms gives 30 seconds for connecting and for each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// HttpURLConnection throws IOException here for HTTP error statuses, so those end in
			// the catch and give null.
			InputStream is = conn.getInputStream();
			APPConstants.log("conn.getResponseCode = " + conn.getResponseCode());
			if (is == null) {
				APPConstants.log("getDataByUrl InputStream is null");
				return null;
			}
			bis = new BufferedInputStream(is);
			bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = bis.read(buff)) != -1) {
				bos.write(buff, 0, len);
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
	 * 保存界面描述文件版本号信息到本地
	 */
	public static void saveUiDescDataFileVer(Context ctx, String ver, String uPlusId) {
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor preEditor = appPreferences.edit();
		preEditor.putString(uPlusId, ver);
		// commit writes synchronously before returning.
		preEditor.commit();
	}

	/**
	 * 从本地获取界面描述文件版本号
	 */
	public static String getUiDescDataFileVer(Context ctx, String uPlusId) {
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns null when no version was ever saved for this id.
		return appPreferences.getString(uPlusId, null);
	}

	/**
	 * 获取ui 文件下载地址
	 */
	public static void getUIFileUrl(final Context ctx, final String url, final RequestCallBackListener listener) {
		// The listener runs on this worker thread, not the UI thread, and receives null if
		// doRequest threw.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse httpResponse = null;
				try {
					httpResponse = HttpClient.getInstance().doRequest(ctx, url, 2, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onCallBack(httpResponse);
			}
		}).start();
	}

	/**
	 * 获取ui 文件
	 */
	public static void getUIFile(final Context ctx, final String url, final RequestCallBackListener listener) {
		// Same request and callback handling as getUIFileUrl.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse httpResponse = null;
				try {
					httpResponse = HttpClient.getInstance().doRequest(ctx, url, 2, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onCallBack(httpResponse);
			}
		}).start();
	}
}

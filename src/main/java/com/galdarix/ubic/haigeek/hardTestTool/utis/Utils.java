/*
 * Static helpers for the test tool's Android screens and uSDK devices. createHandler starts a
 * MyRunnable thread and blocks on a lock object until that thread signals it. The preference
 * accessors all go through getSharedPreference, which opens the private file named Const.SP_NAME.
 * The device helpers query uSDKDeviceManager and the uSDK status and type enums, while isSTDDevice
 * and isSixIdDevice read the protocol type by reflection. parseInputCommandValue combines
 * isSTDDevice's answer with a SingleCmd built by JsonParser to convert an input value for display
 * or sending.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.command.IuSDKEventListener;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.TransferType;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class Utils {
	public static final String DEFAULT_INFRARED_DEVICE_MAC = "C8934640948A";

	public static final String DEFAULT_DEVICE_MAC = "0007A891F7F1";

	public static final String DEFAULT_SUB_DEVICE_MAC = "0007A88A4D69";

	private final static String TAG = "Utils";

	// 在新线程中运行MyRunnable，并等待locker被通知后返回其Handler
	public static Handler createHandler(Handler handler, IuSDKEventListener eventListener) {

		Object locker = new Object();
		MyRunnable runnable = new MyRunnable(handler, eventListener, locker);

		synchronized (locker) {
			// Started while locker is held, so the runnable's notify comes only once the caller waits.
			new Thread(runnable).start();
			try {
				// Blocks the caller until the runnable calls notify on locker. An interrupt ends the
				// wait early and is only printed.
				locker.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The Handler returned is the one passed in; the new thread only prepares a Looper and
		// notifies the lock.
		return runnable.getHandler();
	}
	
    /**
     * ProgressDialog.show displays the dialog at once and returns it, so the caller must dismiss
     * it.
     */
    public static ProgressDialog createProgressDialog(Context context, String title,String content) {
        return ProgressDialog.show(context, title, content);
    }

    /**
     * No active network gives false; otherwise a connecting network counts as available, not only
     * a fully connected one.
     */
    public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isConnectedOrConnecting();
		}
		return false;
	}
    
	/**
	 * A null view or empty text gives an empty string rather than null.
	 */
	public static String getViewText(TextView textView) {
		if (textView != null && !TextUtils.isEmpty(textView.getText())) {
			return textView.getText().toString();
		}
		return "";
	}
	
	public static int getViewIntText(TextView textView) {
		// A null view, empty text or text that is not a plain integer, such as "3.5", all give 0.
		// Text "0" also gives 0, so callers cannot tell a bad entry from a real zero.
		int intValue = 0;
		if (textView != null && !TextUtils.isEmpty(textView.getText())) {
			try {
				intValue = Integer.parseInt(textView.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return intValue;
    }
    
	public static String[] getAllDevType() {
		final uSDKDeviceTypeConst[] types = uSDKDeviceTypeConst.values();
		String[] descriptions = new String[types.length];
		// values() returns constants in declaration order, so each array index matches the
		// constant's ordinal.
		for (int i = 0; i < types.length; i++) {
			descriptions[i] = types[i].getValue();
		}

		return descriptions;
	}

	public static String[] getAllDevStatus() {
		final uSDKDeviceStatusConst[] types = uSDKDeviceStatusConst.values();
		String[] descriptions = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			descriptions[i] = types[i].getValue();
		}

		return descriptions;
	}
	
	public static String[] getAllDevDescription() {
		// Builds one "type:deviceId" label per device known to the manager, in the manager's list
		// order.
		final ArrayList<uSDKDevice> devList = uSDKDeviceManager.getSingleInstance().getDeviceList();
		String[] descriptions = new String[devList.size()];
		for (int i = 0; i < devList.size(); i++) {
			final uSDKDevice device = devList.get(i);
			descriptions[i] = String.format("%s:%s", device.getType().getValue(), device.getDeviceId());
		}

		return descriptions;
	}
	
	public static uSDKDevice getDevice(Intent intent) {
        // The device is looked up by the id stored under the Const.DEVICEID_INTENT extra.
        final String deviceId = intent.getStringExtra(Const.DEVICEID_INTENT);
    	return uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
    }
	
	public static String getStringValue(Context context, String key) {
	    String value = "";
	    // A null context or empty key returns "" without opening preferences; a missing key also
	    // gives "".
	    if (context != null && !TextUtils.isEmpty(key)) {
	        SharedPreferences sp = getSharedPreference(context);
	        value = sp.getString(key, "");
	    }
	    return value;
	}
	
	public static void setStringValue(Context context, String key, String value) {
	    if (context != null && !TextUtils.isEmpty(key)) {
	        SharedPreferences sp = getSharedPreference(context);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putString(key, value);
	        // apply writes the edit asynchronously; a null context or empty key makes the call do
	        // nothing.
	        editor.apply();
	    }
	}
	
	public static boolean getBooleanValue(Context context, String key) {
	    boolean value = false;
	    // A missing key, null context or empty key all give false.
	    if (context != null && !TextUtils.isEmpty(key)) {
	        SharedPreferences sp = getSharedPreference(context);
	        value = sp.getBoolean(key, false);
	    }
	    return value;
	}
	
	public static void setBooleanValue(Context context, String key, boolean value) {
	    if (context != null && !TextUtils.isEmpty(key)) {
	        SharedPreferences sp = getSharedPreference(context);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean(key, value);
	        editor.apply();
	    }
	}

    private static SharedPreferences getSharedPreference(Context context) {
        SharedPreferences sp = null;
        if (context != null) {
            // All four preference accessors share this one file, so a string and a boolean stored
            // under the same key overwrite each other.
            sp = context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static boolean isDeviceReady(final uSDKDevice device) {
    	// Only the connected and ready statuses count; a null device is not ready.
    	return device != null 
    			&& (device.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTED || device
				.getStatus() == uSDKDeviceStatusConst.STATUS_READY);
    }


	/**
	 * 获取应用版本号
	 *
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			// A missing package leaves the version as an empty string.
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}


	/**
	 * 判断是不是标准设备
	 *
	 * @param device
	 * @return
	 */
	public static boolean isSTDDevice(uSDKDevice device) {
		try {
			// Reads uSDKDevice's private field mAppProtocolType by reflection and calls ordinal()
			// on its value reflectively. Ordinal 0 means a standard device, and any of the four
			// caught reflection exceptions gives false.
			Field field = uSDKDevice.class.getDeclaredField("mAppProtocolType");
			field.setAccessible(true);
			Object protocolType = field.get(device);
			Class protocolTypeClass = protocolType.getClass();
			// invoke returns the ordinal boxed as an Object, so it is turned back into an int
			// through its string form.
			int ordinal = Integer.parseInt(protocolTypeClass.getMethod("ordinal").invoke(protocolType).toString());
			if (ordinal == 0) {
				return true;
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是不是SixId设备(协议类型序号为1)
	 *
	 * @param device
	 * @return
	 */
	public static boolean isSixIdDevice(uSDKDevice device) {
		try {
			// Uses the same reflection path as isSTDDevice, but returns true only for ordinal 1.
			Field field = uSDKDevice.class.getDeclaredField("mAppProtocolType");
			field.setAccessible(true);
			Object protocolType = field.get(device);
			Class protocolTypeClass = protocolType.getClass();
			int ordinal = Integer.parseInt(protocolTypeClass.getMethod("ordinal").invoke(protocolType).toString());
			if (ordinal == 1) {
				return true;
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     *
     * parse value from input command.
     *
     * @param isSTDDevice
     * @param cmd
     * @param value
     * @param transferType
     * @return
     */
	public static String parseInputCommandValue(boolean isSTDDevice, SingleCmd cmd, String value, TransferType transferType) {
		 // For a non-standard device the value is returned exactly as given.
		 if (!isSTDDevice) { //no need to check min ,max and step
		 	Log.d(TAG, "No need to transfer value for None std device.");
		 }else { //std device
			 String transferedValue = null;

			 InputAttr attr = null;

			 try {
				 // JsonParser sets subType only for input and time commands, and only the int and
				 // double subtypes build a converter. Time subtypes therefore leave attr null, and
				 // the value passes through unchanged.
				 switch (cmd.subType) {
					 case Const.ATTR_TYPE_INT:
						 attr = new IntAttr(value, cmd.min, cmd.max, cmd.step);
						 break;
					 case Const.ATTR_TYPE_DOUBLE:
						 attr = new DoubleAttr(value, cmd.min, cmd.max, cmd.step);
						 break;
					default:
						 break;
				 }
			 } catch (IllegalArgumentException e) {
			 	Log.d(TAG, "invalid min ,max or step,so skip transfer");
			 	e.printStackTrace();
			 }

			 //transfer value, keep the original value when no attr could be built
			 switch (transferType) {
				 case TO_PRINT_VAL:
					 transferedValue = attr != null ? attr.transfer2PrintValue() : value;
					 break;
				 case TO_SEND_VAL:
					 transferedValue = attr != null ? attr.transfer2SendValue() : value;
					 break;
				 // Any other transfer type leaves transferedValue null, so the method then returns
				 // null.
				 default:
					 break;
			 }

			 Log.d(TAG, String.format("Original value is %s, transfered value is %s,min is %s,max is %s,step is %s," +
					 "transfer type is %s.", value, transferedValue, cmd.min, cmd.max, cmd.step, transferType));
			 value = transferedValue;
		 }
		 return value;
	 }
}

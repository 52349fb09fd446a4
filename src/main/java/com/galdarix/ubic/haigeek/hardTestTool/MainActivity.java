/*
 * Shows the SDK's current device list, keeps each listed device wired to a listener and connected,
 * and opens a control screen for a ready device that the user taps. refreshUI is the hub: SDK
 * device-manager events, per-device status events, lifecycle callbacks and returns from the bind
 * screen all call it to copy the list into the adapter and run the listen-and-connect pass under
 * one lock. A tap starts a background task that picks a parse route from the first character of
 * the device's uplusId and then starts either the command-set or the standard controller. Logout,
 * from the popup menu or the back key, either calls the server and waits for a handler message
 * (remote) or tears down the SDK after a short delay (local).
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.LogoutDialog;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.AnalyzedDataModel;
import com.galdarix.ubic.haigeek.hardTestTool.exception.UIFileNotException;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.FileUtils2;
import com.galdarix.ubic.haigeek.hardTestTool.utis.JsonParser;
import com.galdarix.ubic.haigeek.hardTestTool.utis.NativeUtil;
import com.galdarix.uhome.usdk.api.ConfigurableDevice;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetQuality;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 列表主界面
 */
public class MainActivity extends Activity {
	/**
	 * Static, so every instance of this activity shares it; refreshUI holds it while it swaps the
	 * adapter data and runs the connect pass, so two of those passes never overlap.
	 */
	private static Object lock = new Object();

	boolean isRun = true;
	ListAdapter adapter;

	PopupWindow popupWindow;
	/**
	 * Device ids already handled by setDeviceListListenerAndConnect, stored as both key and value;
	 * a present id means the device is skipped on later refreshes until it is seen in the
	 * unconnected state again.
	 */
	private Map<String, String> connectMap = new HashMap<String, String>();
	/**
	 * Set once in onCreate from the locale and read by the adapter to choose how the device type
	 * is shown.
	 */
	boolean isZH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// registListener must run before refreshUI, because initView (called from it) creates the
		// adapter that refreshUI writes to.
		registListener();

		if (APPConstants.isRemote) {
			DeviceUtils.connectToCloud(this);// 连接Usdk 代理模块
		}

		refreshUI();
		isZH = isZh();
	}

	/**
	 * getLanguage returns an ISO code such as "zh" for Chinese or "en" for English; only a code
	 * ending in "zh" gives true.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	// 初始化标题栏与设备列表
	private void initView() {
		RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		TextView titleText = (TextView) title_layout.findViewById(R.id.title_mainUI);
		TextView menuText = (TextView) title_layout.findViewById(R.id.menu_mainUI);

		// 根据连接方式显示不同的 列表标题
		if (APPConstants.isRemote) {
			titleText.setText(R.string.remote_device_list);
		} else {
			titleText.setText(R.string.local_device_list);
		}

		menuText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindow(v);
			}
		});

		// This adapter keeps its own copy of the device list, filled by refreshUI, so taps read
		// that copy, not the SDK's live list.
		ListView listView = (ListView) findViewById(R.id.listView_mainUI);
		adapter = new ListAdapter(this);
		listView.setAdapter(adapter);

		// 列表单击监听
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 刷新 列表
				uSDKDeviceManager.getSingleInstance().getDeviceList();

				// The cast holds because ListAdapter.getItem returns entries of its uSDKDevice
				// list.
				final uSDKDevice device = (uSDKDevice) parent.getAdapter().getItem(position);

				TextView tx = (TextView) view.findViewById(R.id.connect_state_listItem);
				APPConstants.log("status :" + device.getStatus());
				APPConstants.log("status text :" + tx.getText().toString());

				// 只有就绪状态才可以进行命令的发送
				if (device.getStatus() == uSDKDeviceStatusConst.STATUS_READY) {
					// Only STATUS_READY devices reach doExecute; any other status only shows the
					// not-ready toast.
					doExecute(device);
				} else {
					Toast.makeText(getApplicationContext(), R.string.device_not_ready, Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate is followed by onStart, so the list is refreshed twice on first launch; a
		// return from another screen refreshes it again here and in onRestart.
		refreshUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refreshUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the bind entry starts a screen for a result (request code 100); the request code is
		// not checked, so any child returning RESULT_OK refreshes the list.
		if (resultCode == Activity.RESULT_OK) {
			refreshUI();
		}
	}

	protected void showPopWindow(View parent) {
		// The popup is built on the first call and kept, so the remote or local layout chosen then
		// stays for later displays while the activity lives.
		if (null == popupWindow) {
			View view = LayoutInflater.from(this).inflate(R.layout.menu_mainlayout, null);
			View smartLinkView = view.findViewById(R.id.menu_config_SmartLink);
			View softAPView = view.findViewById(R.id.menu_config_SoftAP);
			View bleView = view.findViewById(R.id.menu_config_ble);
			View bindView = view.findViewById(R.id.menu_bind);
			View unbindView = view.findViewById(R.id.menu_unbind);
			View logoutView = view.findViewById(R.id.menu_logout);

			smartLinkView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(MainActivity.this, SmartLinkConfigActivity.class);
					startActivity(intent);
				}
			});
			softAPView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(MainActivity.this, SoftApConfigStep1Activity.class);
					startActivity(intent);

				}
			});
			bleView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(MainActivity.this,
							BlueToothConfigActivity.class);
					startActivity(intent);

				}
			});
			bindView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(MainActivity.this, DeviceBindActivity.class);
					intent.putExtra("isBind", true);

					startActivityForResult(intent, 100);
				}
			});
			unbindView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(MainActivity.this, DeviceBindActivity.class);
					intent.putExtra("isBind", false);
					startActivity(intent);
				}
			});
			logoutView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					showLogoutDialog();
				}
			});

			DisplayMetrics dm = getMetrics(this);
			// Remote mode shows every entry at 130x220 dip; local mode hides bind, unbind and
			// three dividers and shrinks the window to 130x150 dip.
			if (APPConstants.isRemote) {
				popupWindow = new PopupWindow(view, dip2px(130, dm.density), dip2px(220, dm.density));
			} else {
				bindView.setVisibility(View.GONE);
				unbindView.setVisibility(View.GONE);
				view.findViewById(R.id.divider1).setVisibility(View.GONE);
				view.findViewById(R.id.divider_ble).setVisibility(View.GONE);
				view.findViewById(R.id.divider2).setVisibility(View.GONE);
				popupWindow = new PopupWindow(view, dip2px(130, dm.density), dip2px(150, dm.density));
			}

		}
		// These settings are applied on every display, not only when the popup is first built;
		// focusable plus outside-touchable lets a tap outside dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_mainlayout));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(parent);
	}

	public static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		return dm;
	}

	/**
	 * Converts dip to pixels, with the +0.5 rounding to nearest for positive values: 130 dip at
	 * density 1.5 gives 195.5, cast to 195 px; at density 2.0, 260.5 becomes 260.
	 */
	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}

	protected void showLogoutDialog() {
		final LogoutDialog logoutDialog = new LogoutDialog(this);
		logoutDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				logoutDialog.close();
				// Remote logout shows a loading dialog stored in the dialog field and sends the
				// request with this activity's handler; the reply arrives as message 10003, and
				// processLogoutResult closes that same dialog.
				if (APPConstants.isRemote) {
					dialog = new LoadingDialog(MainActivity.this);
					dialog.show(getString(R.string.logouting));
					// 发起退出请求
					DeviceUtils.logout(MainActivity.this, handler);
				} else {
					// Local logout has no server call, so the teardown in clearLocalData is posted
					// to run 500 ms later on the handler's thread.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clearLocalData();
						}
					}, 500);
				}
			}
		});
		logoutDialog.show();
	}

	// 设备监听 并连接
	private void setDeviceListListenerAndConnect(ArrayList<uSDKDevice> deviceList) {
		// A null or empty list is a no-op, so no device gets a listener or a connection attempt.
		if (deviceList == null || deviceList.isEmpty())
			return;
		for (uSDKDevice dev : deviceList) {
			// 脱离网关的设备又的连接起来 会在 connectMap.get(dev.getDeviceId())!=null 出不再执行连接网关的方法因此 先清理掉设备id 确保
			// 再次连接
			if (dev.getStatus() == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
				connectMap.remove(dev.getDeviceId());
			}
			// Example: a device first seen READY is put in the map and gets a listener but no
			// connect call; while it stays mapped, later refreshes skip it; once it is seen
			// UNCONNECT its id is removed above and re-added here, and connectNeedProperties is
			// issued.
			String ret = connectMap.get(dev.getDeviceId());
			if (TextUtils.isEmpty(ret)) {
				// 放入已经连接的设备
				connectMap.put(dev.getDeviceId(), dev.getDeviceId());
				uSDKDeviceStatusConst statu = dev.getStatus();
				IuSDKDeviceListener listener = dev.getDeviceListener();


				if (null == listener) {// 第一次设置监听
					dev.setDeviceListener(new IuSDKDeviceListener() {

						@Override
						public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int err) {
							// Status and base-info changes rebuild the whole list through
							// refreshUI, which also re-runs this connect pass for every device.
							refreshUI();
						}

						@Override
						public void onSubDeviceListChange(uSDKDevice arg0, ArrayList<uSDKDevice> arg1) {
							// 设备增量列表监听
						}

						/** 设备基础信息发生改变 */
						@Override
						public void onDeviceBaseInfoChange(uSDKDevice device) {
							refreshUI();
						}


						/** 属性返回数据回调更新UI **/
						@Override
						public void onDeviceAttributeChange(final uSDKDevice device,
								List<uSDKDeviceAttribute> arg1) {

							String name;

							// Attribute changes fan out to each attribute screen that
							// APPConstants.getActivityByName currently finds, looked up by simple
							// class name; a screen it does not find is skipped.
							name = CommandSingleActivity.class.getSimpleName();
							CommandSingleActivity singleActivity = (CommandSingleActivity) APPConstants
									.getActivityByName(name);
							if (null != singleActivity) {
								singleActivity.refresh(device);
							}

							name = CommandGroupActivity.class.getSimpleName();
							CommandGroupActivity groupActivity = (CommandGroupActivity) APPConstants
									.getActivityByName(name);
							if (null != groupActivity) {
								groupActivity.refresh(device);
							}

							name = StandardSingleCmdActivity.class.getSimpleName();
							StandardSingleCmdActivity standardSingleActivity = (StandardSingleCmdActivity) APPConstants
									.getActivityByName(name);
							if (null != standardSingleActivity) {
								standardSingleActivity.refresh(device);
							}

							name = StandardGroupCmdActivity.class.getSimpleName();
							StandardGroupCmdActivity standardGroupActivity = (StandardGroupCmdActivity) APPConstants
									.getActivityByName(name);
							if (null != standardGroupActivity) {
								standardGroupActivity.refresh(device);
							}

							name = NotEPPDeviceAttrActivity.class.getSimpleName();
							NotEPPDeviceAttrActivity notEppAttrActivity = (NotEPPDeviceAttrActivity) APPConstants
									.getActivityByName(name);
							if (null != notEppAttrActivity) {
								notEppAttrActivity.refresh(device);
							}

							name = DeviceAttrActivity.class.getSimpleName();
							DeviceAttrActivity attrActivity = (DeviceAttrActivity) APPConstants
									.getActivityByName(name);
							if (null != attrActivity) {
								attrActivity.refresh(device);
							}

						}

						@Override
						public void onDeviceAlarm(final uSDKDevice device, List<uSDKDeviceAlarm> arg1) {
							// Alarm reports go only to the two alarm screens, found the same way
							// by simple class name.
							String name = NotEPPDeviceAlarmActivity.class.getSimpleName();
							NotEPPDeviceAlarmActivity notEppAlarmActivity = (NotEPPDeviceAlarmActivity) APPConstants
									.getActivityByName(name);
							if (null != notEppAlarmActivity) {
								notEppAlarmActivity.refresh(device);

							}

							// 命令集活动监听到返回命令集数据
							name = CommandAlarmActivity.class.getSimpleName();
							CommandAlarmActivity alarmActivity = (CommandAlarmActivity) APPConstants
									.getActivityByName(name);
							if (null != alarmActivity) {
								alarmActivity.refresh(device);

							}
						}

					});
				}

				// statu was read before the listener was attached, so only a device that was
				// unconnected at that moment is connected here.
				if (statu == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
					// 开始连接设备 这里请注意数据监听要先成功设置
					dev.connectNeedProperties(new IuSDKCallback() {
						@Override
						public void onCallback(uSDKErrorConst ret) {
							APPConstants.log("连接设备" + dev.getDeviceId() + "方法的执行的状态=" + ret);
						}
					});
				}
			}
		}
	}

	LoadingDialog dialog;

	/**
	 * Reads the SDK list on every call; the adapter update and the connect pass then run together
	 * under the shared lock.
	 */
	protected void refreshUI() {
		ArrayList<uSDKDevice> deviceList = uSDKDeviceManager.getSingleInstance().getDeviceList();

		synchronized (lock) {
			adapter.setData(deviceList);
			setDeviceListListenerAndConnect(deviceList);
		}
	}

	// 初始化 uSDK 日志、界面，并注册 uSDK 监听
	private void registListener() {
		// SDK debug logging is started before the views and listeners are set up; the result
		// callback is ignored.
		uSDKManager.getSingleInstance().initLog(uSDKLogLevelConst.USDK_LOG_DEBUG, true,new IuSDKCallback() {
					@Override
					public void onCallback(uSDKErrorConst arg0) {
					}
				});
		initView();

		uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
		// 注册全局初始化的消息通道回调
		uSDKManager.getSingleInstance().setManagerListener(new IuSDKManagerListener() {

			@Override
			public void onSessionException(String message) {
				Toast.makeText(getApplicationContext(), "session Exception ", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onBusinessMessage(String arg0) {
			}
		});
		/**
		 * 设备管理器监听设置
		 */
		deviceManager.setDeviceManagerListener(new IuSDKDeviceManagerListener() {
			/** 设备移除 */
			@Override
			public void onDevicesRemove(List<uSDKDevice> arg0) {
				// Additions, removals and cloud-connection changes all rebuild the list; bind and
				// unbind events leave it unchanged.
				refreshUI();
			}

			/** 设备添加 */
			@Override
			public void onDevicesAdd(List<uSDKDevice> arg0) {
				refreshUI();
			}

			/** 设备解绑 */
			@Override
			public void onDeviceUnBind(String arg0) {

			}

			/** 设备绑定成功 */
			@Override
			public void onDeviceBind(String arg0) {
			}

			/** 云端状态改变（可监听是否掉线） */
			@Override
			public void onCloudConnectionStateChange(uSDKCloudConnectionState arg0) {
				refreshUI();
			}
		});
		// Each scan callback is empty, so scanned devices never show up in this list.
		deviceManager.setDeviceScanListener(new IDeviceScanListener() {

			@Override
			public void onPermissionDenied(String[] arg0, String[] arg1) {

			}

			@Override
			public void onDeviceScanned(ConfigurableDevice arg0) {

			}

			@Override
			public void onDeviceRemoved(ConfigurableDevice arg0) {

			}
		});
	}

	/**
	 * Opens a controller for a handler message: the standard screen with the device id string, or
	 * the command-set screen with the CmdSet's typedId as device id and the mCmdSet field as the
	 * command set.
	 */
	private void goActivity(boolean isEPPdevice, Object obj) {
		Intent intent;
		if (isEPPdevice) {
			CmdSet cmdSet = (CmdSet) obj;
			intent = new Intent(this, DeviceControllerActivity.class);
			intent.putExtra("deviceId_intent", cmdSet.typedId);
			intent.putExtra("data_intent_cmdset", mCmdSet);
		} else {
			String deviceId = (String) obj;
			intent = new Intent(this, StandardDeviceControllerActivity.class);
			intent.putExtra("deviceId_intent", deviceId);
		}
		startActivity(intent);
	}

	// 处理退出接口返回
	protected void processLogoutResult(Object obj) {
		// Closes the loading dialog first, then sorts the reply: a null response shows the generic
		// failure, a non-200 status is appended to the failure text, and a 200 status succeeds
		// only if retCode equals Const.R3RESULT_OK.
		dialog.close();
		HttpResponse hr = (HttpResponse) obj;
		if (hr == null) {
			Toast.makeText(getApplicationContext(), R.string.logout_failed, Toast.LENGTH_LONG).show();
		} else if (HttpURLConnection.HTTP_OK == hr.getStatus()) {
			// A 200 status with an empty or different retCode is still a failure, and the server's
			// retInfo is appended to the toast text.
			if (!TextUtils.isEmpty(hr.retCode) && hr.retCode.equals(Const.R3RESULT_OK)) {
				clearLocalData();

			} else {
				String str = getString(R.string.logout_failed_only);
				Toast.makeText(getApplicationContext(), str + hr.retInfo, Toast.LENGTH_LONG).show();
			}
		} else {
			String str = getString(R.string.logout_failed);
			Toast.makeText(getApplicationContext(), str + hr.getStatus(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created during activity construction, so it is tied to the main looper; background work such
	 * as doInBackground posts through it so that toasts and screen starts run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 10003 is the logout reply, and 90901 is the missing-UI-file notice from doExecute.
			// 10011 and 10012 open the standard and command-set controller screens, with msg.obj
			// carrying a device id string or a CmdSet respectively.
			case 10003:
				processLogoutResult(msg.obj);
				break;
			case 10011:
				// isEPPdevice = false
				goActivity(false, msg.obj);
				break;
			case 10012:
				// isEPPdevice = true
				goActivity(true, msg.obj);
				break;
			case 90901:
				Toast.makeText(getApplicationContext(), "设备界面描述文件下载地址为空，请联系海极网同事", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	// 当前设备的命令集
	protected CmdSet mCmdSet;

	// listView 对应的adapter
	private class ListAdapter extends BaseAdapter {
		/**
		 * Replaced on each setData, so it never shares identity with the list returned by the SDK.
		 */
		List<uSDKDevice> list = new ArrayList<uSDKDevice>();
		LayoutInflater inflater;
		Context context;

		public ListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<uSDKDevice> deviceList) {
			list.clear();
			// The ArrayList copy constructor already gives the same elements in order, so list has
			// the same size as deviceList and Collections.copy on it cannot fail for lack of room.
			list = new ArrayList<uSDKDevice>(deviceList);
			Collections.copy(list, deviceList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the position itself, so they carry no device identity across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row looks up its views once and keeps them in a ViewHolder
			// tag; a reused row reads them back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_devicelist, null);
				holder = new ViewHolder();
				holder.deviceType = (TextView) convertView.findViewById(R.id.deviceType);
				holder.deviceNetType = (TextView) convertView.findViewById(R.id.deviceNetType);

				holder.deviceMac = (TextView) convertView.findViewById(R.id.macAddressText);
				holder.deviceUplusId = (TextView) convertView.findViewById(R.id.deviceuPlusId);
				holder.uPlugSoftwareVer = (TextView) convertView.findViewById(R.id.uplugSoftwareVer);
				holder.uPlugHardwareVer = (TextView) convertView.findViewById(R.id.uPlugHardwareVer);
				holder.connectState = (TextView) convertView.findViewById(R.id.connect_state_listItem);
				holder.wifiSignalImage = (ImageView) convertView.findViewById(R.id.wifi_single_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row still shows the previous device's text and signal icon; clearing
				// first makes sure fields this device does not set, such as versions when there is
				// no account entry and the device is not local, appear blank.
				holder.clearAllField();
			}

			uSDKDevice device = (uSDKDevice) getItem(position);

			uSDKDeviceNetTypeConst netType = device.getNetType();
			String netTypeStr;
			// Any net type other than local or remote, including null, is shown with the unknown
			// label.
			if (netType == uSDKDeviceNetTypeConst.NET_LOCAL) {
				netTypeStr = getString(R.string.dev_local);
			} else if (netType == uSDKDeviceNetTypeConst.NET_REMOTE) {
				netTypeStr = getString(R.string.dev_remote);
			} else {
				netTypeStr = getString(R.string.dev_unknown);
			}
			String type = device.getType().getValue();
			// Chinese locales show the type's getValue() text; other locales show the enum's
			// string form.
			if (!isZH)
				type = "" + device.getType();

			String deviceType = getString(R.string.deviceType);
			holder.deviceType.setText(deviceType + type);
			String netTypeString = getString(R.string.nettype);
			holder.deviceNetType.setText(netTypeString + netTypeStr);
			String macAdd = getString(R.string.Mac);
			holder.deviceMac.setText(macAdd + device.getDeviceId());
			holder.deviceUplusId.setText(device.getUplusId());
			// 外网硬件版本号
			Map<String, String> accountDeviceItemMap = DeviceUtils.getAccountJsonDeviceItem(device
					.getDeviceId());
			// Versions come first from the account device entry; with no entry, the version fields
			// are left as cleared unless the local branch below fills them.
			if (null != accountDeviceItemMap) {
				String uPlugHardwareVerStrFromAccountDevice = accountDeviceItemMap.get("hardwareVers");
				if (!TextUtils.isEmpty(uPlugHardwareVerStrFromAccountDevice)) {
					holder.uPlugHardwareVer.setText(context.getString(R.string.uplughardwarever)
							+ uPlugHardwareVerStrFromAccountDevice);
				} else {
					holder.uPlugHardwareVer.setText(context.getString(R.string.uplughardwarever));
				}
				// 外网软件版本号
				String uPlugSmartLinkVerStrFromAccountDevice = accountDeviceItemMap.get("softwareVers");
				if (!TextUtils.isEmpty(uPlugSmartLinkVerStrFromAccountDevice)) {
					holder.uPlugSoftwareVer.setText(context.getString(R.string.uplugsoftwarever)
							+ uPlugSmartLinkVerStrFromAccountDevice);
				} else {
					holder.uPlugSoftwareVer.setText(context.getString(R.string.uplugsoftwarever));
				}
			}
			// 局域网硬件版本号
			String uPlugHardwareVerStr = device.getSmartLinkHardwareVersion();
			// A device on the local network always shows the SmartLink hardware and software
			// versions, replacing any account values written above.
			if (device.getNetType() == uSDKDeviceNetTypeConst.NET_LOCAL) {
				holder.uPlugHardwareVer.setText(context.getString(R.string.uplughardwarever)
						+ uPlugHardwareVerStr);
			}
			String uPlugSoftwareVerStr = device.getSmartLinkSoftwareVersion();
			// 局域网软件版本号
			if (device.getNetType() == uSDKDeviceNetTypeConst.NET_LOCAL) {
				holder.uPlugSoftwareVer.setText(context.getString(R.string.uplugsoftwarever)
						+ uPlugSoftwareVerStr);
			}
			String statuStr = DeviceUtils.getDeviceStatu(MainActivity.this, device.getStatus());
			APPConstants.log("devID="+device.getDeviceId());
			APPConstants.log("statuStr=" + statuStr);
			APPConstants.log("device.getStatus()=" + device.getStatus());

			holder.connectState.setText(statuStr);
			showWifiSignal(holder.wifiSignalImage, device);

			// The status label's background resource comes from DeviceUtils for this status; the
			// label text comes from getDeviceStatu.
			int colorId = DeviceUtils.getDrawableIdByStatu(device.getStatus());
			holder.connectState.setBackgroundResource(colorId);

			// Stripes rows by position: 0, 2, 4 are light gray and 1, 3, 5 are transparent.
			convertView.setBackgroundColor(position % 2 == 0 ? Color.LTGRAY : Color.TRANSPARENT);

			return convertView;
		}

		class ViewHolder {
			TextView deviceType;
			TextView deviceNetType;
			TextView deviceMac;
			TextView deviceUplusId;
			TextView connectState;
			TextView uPlugSoftwareVer;
			TextView uPlugHardwareVer;
			// 信号强度图标
			ImageView wifiSignalImage;

			// 清空当前项所有内容
			public void clearAllField() {
				// Clears the signal icon's bitmap and background resource as well as the text, so
				// an icon from a reused row is gone before the async signal query sets a new one.
				deviceMac.setText("");
				deviceNetType.setText(null);
				deviceType.setText(null);
				deviceUplusId.setText(null);
				uPlugSoftwareVer.setText(null);
				uPlugHardwareVer.setText(null);
				connectState.setText(null);

				wifiSignalImage.setImageBitmap(null);
				wifiSignalImage.setBackgroundResource(0);
			}
		}
	}

	/**
	 * 获取设备当前连接wifi 信号强度
	 */
	public void showWifiSignal(final ImageView imageView, uSDKDevice device) {

		// 判断是不是云 && 环境 && 就绪状态
		if (APPConstants.isRemote && APPConstants.ISONLINEENV) {
			// The signal is queried only for a ready device in remote mode with ISONLINEENV set;
			// every other case shows the zero-bar icon straight away.
			if (device.getStatus() == uSDKDeviceStatusConst.STATUS_READY) {

				APPConstants.log("getDeviceId=" + device.getDeviceId());
				device.getDeviceNetQuality(new IuSDKGetDeviceNetQualityCallback() {
					@Override
					public void onDeviceNetQualityGet(uSDKErrorConst usdkCode,
							final uSDKDeviceNetQuality netStatus, int rssiValue) {

						APPConstants.log("uSDKErrorConst=" + usdkCode.toString());
						APPConstants.log("信号强度=" + netStatus);
						// STRONG, GOOD, MIDDLE and WEAK map to 4, 3, 2 and 1 bars; any other
						// quality with a success code leaves the background as already set, and an
						// error code shows zero bars.
						if (usdkCode == uSDKErrorConst.RET_USDK_OK) {
							if (netStatus == uSDKDeviceNetQuality.STRONG) {
								imageView.setBackgroundResource(R.drawable.wifisingle4);
							} else if (netStatus == uSDKDeviceNetQuality.GOOD) {
								imageView.setBackgroundResource(R.drawable.wifisingle3);
							} else if (netStatus == uSDKDeviceNetQuality.MIDDLE) {
								imageView.setBackgroundResource(R.drawable.wifisingle2);
							} else if (netStatus == uSDKDeviceNetQuality.WEAK) {
								imageView.setBackgroundResource(R.drawable.wifisingle1);
							}
						} else {
							imageView.setBackgroundResource(R.drawable.wifisingle0);
						}

					}

				});
			}else{
				imageView.setBackgroundResource(R.drawable.wifisingle0);
			}
		} else {
			imageView.setBackgroundResource(R.drawable.wifisingle0);
		}
	}

	/**
	 * Shows a loading dialog, builds the screen model off the UI thread, then starts the matching
	 * controller screen or shows make_ui_failed; the dialog is closed at the end of onPostExecute.
	 */
	private void doExecute(final uSDKDevice device) {

		final LoadingDialog loadingDialog = new LoadingDialog(this);
		String msgStr = getString(R.string.process_config_file);
		loadingDialog.show(msgStr);
		// Runs on the shared thread pool instead of AsyncTask's default serial executor, so it can
		// run alongside other tasks.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				String uplusId = device.getUplusId();
				// The first character of uplusId picks the route: "0" or "1" reads the local
				// config file and parses a CmdSet; "2" loads data through FileUtils2 and parses an
				// AnalyzedDataModel; any other prefix leaves result null.
				if (uplusId.startsWith("1") || uplusId.startsWith("0")) {
					String json = getDeviceCmdSetString(device);
					if (!TextUtils.isEmpty(json)) {
						result = parseJson2CmdSet(json);
					}
				} else if (uplusId.startsWith("2")) {
					try {
						String data = FileUtils2.loadData(MainActivity.this, uplusId);
						APPConstants.log("机器模型文档文件下载结果 = " + data);
						if (TextUtils.isEmpty(data)) {
							APPConstants.log("机器模型文档文件下载失败");
						} else {
							result = AnalyzedDataModel.parse(data);
						}
					} catch (JSONException e) {
						APPConstants.log("json解析发生异常，请联系开发人员");
						e.printStackTrace();
					} catch (UIFileNotException e) {
						// Runs on the worker thread, so the missing-UI-file toast is sent as
						// handler message 90901 rather than shown here.
						handler.sendEmptyMessage(90901);
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Checks the same prefixes again to know what result holds; for a prefix other
				// than "0", "1" or "2", neither branch runs, so only the dialog is closed, with no
				// screen and no toast.
				String uplusId = device.getUplusId();
				// 配置协议
				if (uplusId.startsWith("1") || uplusId.startsWith("0")) {
					if (null != result) {
						// The parsed CmdSet is stored in mCmdSet, stamped with this device's id
						// and uplusId, and passed to the controller as an intent extra.
						mCmdSet = (CmdSet) result;
						mCmdSet.mac = device.getDeviceId();
						mCmdSet.typedId = device.getUplusId();

						Intent intent = new Intent(MainActivity.this,
								DeviceControllerActivity.class);
						intent.putExtra("deviceId_intent", device.getDeviceId());
						intent.putExtra("data_intent_cmdset", mCmdSet);
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.this, R.string.make_ui_failed, Toast.LENGTH_LONG)
								.show();
					}
				} 
				// 标准协议
				else if (uplusId.startsWith("2")) {
					if (null != result) {
						// The standard model goes to its screen through a static field on
						// StandardDeviceControllerActivity; only the device id travels in the
						// intent.
						StandardDeviceControllerActivity.uiDataModel = ((AnalyzedDataModel) result);

						Intent intent = new Intent(MainActivity.this,
								StandardDeviceControllerActivity.class);
						intent.putExtra("deviceId_intent", device.getDeviceId());
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.this, R.string.make_ui_failed, Toast.LENGTH_LONG)
								.show();
					}
				}

				loadingDialog.close();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Delegates to JsonParser.parseJson2View; doExecute only calls it when the JSON string is not
	 * empty.
	 */
	protected final CmdSet parseJson2CmdSet(String json) {
		return JsonParser.parseJson2View(json);
	}

	// 从本地文件获取数据
	protected final String getDeviceCmdSetString(uSDKDevice device) {
		// Looks for the file at <filesDir>/com.galdarix.uhome.usdk/<uplusId>. Returns null when it is
		// missing or cannot be read, which leads to the make_ui_failed toast.
		String idPath = getFilesDir().getPath() + "/com.galdarix.uhome.usdk/" + device.getUplusId();
		// Called from doInBackground, so the not-found toast below is posted with runOnUiThread
		// instead of being shown on the worker thread.
		APPConstants.log("idPath exists ？ " + new File(idPath).exists());
		String deviceAttrInfo = null;
		if (new File(idPath).exists()) {

			// The file's content is returned as read by NativeUtil for this path and uplusId.
			deviceAttrInfo = NativeUtil.getDeviceAttrInfo(idPath, device.getUplusId());
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, R.string.config_file_not_find, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
		return deviceAttrInfo;
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; it goes through the same logout confirmation
		// as the menu entry.
		showLogoutDialog();
	}

	protected void clearLocalData() {
		// Disconnects every non-null device not already in STATUS_UNCONNECT, then in remote mode
		// the gateway, then stops the SDK; the SDK calls report only through logged callbacks, and
		// the steps after them do not wait for those callbacks.
		ArrayList<uSDKDevice> list = uSDKDeviceManager.getSingleInstance().getDeviceList();
		for (uSDKDevice dev : list) {
			if (dev != null && dev.getStatus() != uSDKDeviceStatusConst.STATUS_UNCONNECT) {
				dev.disconnect(new IuSDKCallback() {
					@Override
					public void onCallback(uSDKErrorConst ret) {
					}
				});
			}
		}

		if (APPConstants.isRemote) {
			uSDKDeviceManager.getSingleInstance().disconnectToGateway(new IuSDKCallback() {
				@Override
				public void onCallback(uSDKErrorConst ret) {
					APPConstants.log("disconnectToGateway  is " + ret);
				}
			});
		}

		uSDKManager.getSingleInstance().stopSDK(new IuSDKCallback() {
			@Override
			public void onCallback(uSDKErrorConst ret) {
				APPConstants.log("usdk stop is " + ret);
			}
		});

		// 清空remoteDeviceIDList remoteDeviceList设备账户id 和设备账户列表对象
		APPConstants.remoteDeviceIDList.clear();
		APPConstants.remoteDeviceList.clear();
		APPConstants.accountDeviceList = null;
		HttpClient.token = null;
		// Account lists, the HTTP token and remote mode are reset, so code that later reads
		// isRemote takes the local paths.
		APPConstants.isRemote = false;

		// finish leads to onDestroy, which calls stopSDK a second time after a logout.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRun = false;
		// Stops the SDK whenever this activity is destroyed, whether from logout or any other
		// finish.
		uSDKManager.getSingleInstance().stopSDK(new IuSDKCallback() {
			@Override
			public void onCallback(uSDKErrorConst ret) {
				APPConstants.log("usdk stop is " + ret);
			}
		});
	}

}

package com.galdarix.ubic.haigeek.hardTestTool;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.wifi.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of soft-AP setup: scans for device hotspots, lets the user pick one, then connects
 * directly (below Android 6.0 in auto mode) or sends the user to system Wi-Fi settings before step
 * 2.
 */
public class SoftApConfigStep1Activity extends Activity {
	
	protected WifiAdmin mWifiAdmin;
	private WifiManager wifiManager;
	private List<ScanResult> hotspotList;
	ListAdapter adapter;
	String selectedSsid;
	LoadingDialog dialog;
	LoadingDialog connectHotDialog;
	int index;
	boolean isConnectedDeviceHotPoint = false;
	TextView unknowText;
	LinearLayout nextLayout;
	TextView rightBtn ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_softap_config);

		initView();
	}

	private void initView() {
		mWifiAdmin = WifiAdmin.getInstance(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		hotspotList = new ArrayList<ScanResult>();  // 创建一个 空的 状态
		unknowText = (TextView) findViewById(R.id.unknow_text);
		TextView wifiName_softap1 = (TextView) findViewById(R.id.wifiName_softap1);
		getCurrentWifiName();
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout); // nextLayout ： 下一步 按钮 和 文字 父控件
		TextView titleText= (TextView) findViewById(R.id.title);
		String str =getString(R.string.softap_config_mode);
		titleText.setText(str + " 1");
		
		TextView backBtn = (TextView) findViewById(R.id.left_btn_title);
		View searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaierDeviceHotPoint();  
			}
		});
		
		TextView stepTwoText= (TextView) findViewById(R.id.stepTwoText);  // 当前属于 第一步 第二行：提示信息
		rightBtn= (TextView) findViewById(R.id.right_btn_title);  // 手动连接 或者 自动连接 按钮
		
		// On 6.0 and above there is no auto/manual toggle: the next button is always shown and a
		// tapped hotspot always opens system Wi-Fi settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			rightBtn.setVisibility(View.GONE); 
			nextLayout.setVisibility(View.VISIBLE);
			wifiName_softap1.setText(R.string.auto_connect_step); // 第一行的提示信息
			stepTwoText.setText(R.string.auto_connect_guider);    // 第二行的提示信息
			setNextBtnListener(); // 下一步 按钮 被点击后做什么
		}else {
			rightBtn.setVisibility(View.VISIBLE); 
			wifiName_softap1.setText(R.string.auto_connect_step); // 第一行的提示信息
			rightBtn.setText(R.string.auto_connect);
			APPConstants.isAutoConfig=true; // the button shows auto mode, so the flag starts in it too
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String str = rightBtn.getText().toString();  // str 右侧的提示信息 ： 手动或者自动
					if (str.equals(getString(R.string.hand_connect))) {
						// Static flag, so the chosen mode outlives this activity; onItemClick
						// reads it to choose between direct connect and system settings.
						APPConstants.isAutoConfig=true; // 静态成员变量
						rightBtn.setText(R.string.auto_connect); // 右侧按钮 提示信息 显示  自动连接
						selectedSsid = ""; // 清空选定的设备热点
						nextLayout.setVisibility(View.GONE);  // 隐藏 下一步 按钮 和 文字
						wifiName_softap1.setText(R.string.auto_connect_step);
						stepTwoText.setText(R.string.auto_connect_guider);
					} else { // rightBtn 右侧按钮 提示信息为 自动连接 
						rightBtn.setText(R.string.hand_connect);
						wifiName_softap1.setText(R.string.hand_connect_step);
						setNextBtnListener();
						nextLayout.setVisibility(View.VISIBLE);
						APPConstants.isAutoConfig=false; // 设置 isAutoConfig ；在 onItemClick() 中 根据 isAutoConfig 判断 是 自动还是手动
						stepTwoText.setText(R.string.hand_connect_guider);
					}
				}
			});
			stepTwoText.setText(R.string.auto_connect_guider);
		}
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 	获取 列表视图
		ListView listView = (ListView) findViewById(R.id.listView_softAP);
		// 	为列表视图 设置  适配器
		adapter = new ListAdapter(this);
		listView.setAdapter(adapter);
		// 	为列表的Item 设置监听Item
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				ScanResult result =  (ScanResult)adapter.getAdapter().getItem(position);
				selectedSsid = result.SSID;

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&  APPConstants.isAutoConfig) { // 安卓版本在6.0以下，而且 是自动连接 ：直接连接到设备的热点
					// Set before connecting so the receiver treats the next CONNECTED event for
					// this SSID as the expected one.
					isConnectedDeviceHotPoint = true;
					connectToHotspot(result);  // 根据点击到的 热点条目结果， 取出 SSID 连接热点
				}else { // 若是 安卓版本为6.0 或者以上，或者isAutoConfig == false ； 
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); 
					startActivity(intent);  // 打开系统WIFI设置页面
				}
			}
		});
		
		registerMyReceiver();
	}
	
	private void setNextBtnListener() {
		View nextBtn= findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedSsid is only set by tapping a list item and is cleared when switching
				// back to auto, so step 2 needs a fresh pick.
				if (TextUtils.isEmpty(selectedSsid)) {
					Toast.makeText(getApplicationContext(), R.string.select_target_device_hot_spots, Toast.LENGTH_LONG).show();
				}else {
					Intent intent = new Intent(SoftApConfigStep1Activity.this,SoftApConfigStep2Activity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Returns at once without scanning if location permission is not yet granted; the user must
	 * tap search again after granting.
	 */
	protected void getHaierDeviceHotPoint() {
		// 执行动态申请权限的方法
		if (!checkPermission()) {Toast.makeText(getApplicationContext(), "权限异常", Toast.LENGTH_LONG).show(); return;}

		dialog = new LoadingDialog(this); // 创建一个等待框对象
		dialog.show(getString(R.string.wait_device_hot_spots_scan)); // 显示 等待框
		
		// startScan returns immediately; the results are read after the 5 s wait, so the scan has
		// time to find fresh hotspots.
		wifiManager.startScan();
		handler.postDelayed(new Runnable() { // 5s:postDelayed
			@Override
			public void run() {
				if (!hotspotList.isEmpty()) { // Return whether this collection has no elements. true if this collection is empty, false otherwise.
					// The adapter keeps this same list object after setData, so clearing it here
					// also empties what the list view reads; the list view is told at once.
					hotspotList.clear(); // Removes all elements from this collection
					adapter.notifyDataSetChanged();
				}

				List<ScanResult> wifiList = wifiManager.getScanResults();  // List ： 列表
				APPConstants.log("wifiList=" + wifiList.size()); // log 日志 ,成功的创建了 列表
				
				// close the loading dialog
				dialog.close();  // 关闭等待框
				
				if (wifiList != null && wifiList.size() != 0) {
					for (ScanResult sResult : wifiList) {
						// Only the first letter's case is accepted: "U-" and "u-" match, "U_" or
						// "Ux" do not.
						if (sResult.SSID.startsWith("U-") || sResult.SSID.startsWith("u-")){  // 热点 一般是以 U 开头的
							// 添加
							hotspotList.add(sResult);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.device_hot_spots_not_find, Toast.LENGTH_LONG).show();
					return;
				}
				
				if (hotspotList.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.device_hot_spots_not_find, Toast.LENGTH_LONG).show();
				}else {
					adapter.setData(hotspotList); // ListAdapter.setData(List<ScanResult> deviceList) 设置list 属性，list为要绘制的条目列表
				}
			}
		}, 5000);

	}

	private boolean checkPermission() {
		boolean granted=false;
		// 检查是否已经有了该权限
		int permission=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		// Returns false while the permission prompt is showing; the result arrives later under
		// request code 1000.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// Request对应权限	perms = permission
			ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1000);
			// 回调： 判断是否允许了权限
		} else {
			granted=true;
		}
		return granted;
	}
	//  checkPermission() 内部 ActivityCompat.requestPermissions 弹出窗口后，回调这个地方：
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
		case 1000: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), "ACCESS_FINE_LOCATION is Denied", Toast.LENGTH_LONG).show();
			}
			break;
		}

		default:
		}
	}
	
	/**
	 * Shows scanned hotspots as device type plus SSID; item ids are positions.
	 */
	private class ListAdapter extends BaseAdapter {

		List<ScanResult> list = new ArrayList<ScanResult>();
		Context context;
		LayoutInflater inflater;
		
		public ListAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}
		public ListAdapter(Context ctx,List<ScanResult> deviceList) {
			list = deviceList;
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		public void setData(List<ScanResult> deviceList) {
			// Null or empty input is ignored, so the previous rows stay on screen.
			if (deviceList != null && !deviceList.isEmpty()) {
				list = deviceList;
				notifyDataSetChanged();       // 如果数据集发生改变，通知其挂接的视图
			}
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled rows; the holder saves a findViewById per bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_sofetap, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text_softAP);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ScanResult result = (ScanResult) getItem(position);
			String deviceName = DeviceUtils.getDeviceTypeByWifi(SoftApConfigStep1Activity.this,result.SSID);
			holder.text.setText(deviceName + "    " + result.SSID);
			return convertView;
		}
		
		final class ViewHolder {
			public TextView text;
		}
	
	}

	private String getCurrentWifiName() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  // Details of the currently active WIFI connection.
		String ssid = null;
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID(); // ssid
		}
		// getSSID wraps UTF-8 names in quotes, e.g. "\"U-ABC\"" becomes U-ABC, so it can be
		// compared with the raw ScanResult SSID.
		return ssid.replaceAll("\"", ""); // 去掉 SSID 两侧的双引号
	}

	private void connectToHotspot(final ScanResult result) {
		selectedSsid = result.SSID;
		mWifiAdmin.connectToNewNetwork(result, null);
		connectHotDialog = new LoadingDialog(this);
		// Reset before starting the thread so a second attempt gets the full set of checks.
		index = 0;
		isRun = true;
		connectHotDialog.show(getString(R.string.device_connecting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(isRun){
					// Polls every 2000 ms: indexes 0 to 7 send check messages (about 16 s), and
					// index 8 sends failure, which stops the loop.
					if (index < 8) {
						// 检查是否已连接到设备热点
						handler.sendEmptyMessage(1);
					} else {
						// 连接失败
						handler.sendEmptyMessage(2);//发送连接失败，更改状态，隐藏动画
					}
					index++;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}
	
	volatile boolean isRun = true;
	
	/**
	 * Created on the main thread with the activity, so messages run on the UI thread where dialogs
	 * and toasts can be touched. 1 means check the connection, 2 means give up.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (Utils.isNetworkAvailable(SoftApConfigStep1Activity.this)) {
					WifiInfo info = mWifiAdmin.getCurrentWifiInfo();
					// contains rather than equals because this SSID may still carry surrounding
					// quotes.
					if (info.getSSID().contains(selectedSsid)) {
						// Cleared so the receiver does not report the same connection again.
						isConnectedDeviceHotPoint = false;
						isRun = false;
						connectHotDialog.close();
						Toast.makeText(getApplicationContext(), R.string.device_connect_success, Toast.LENGTH_LONG).show();
						Intent intent = new Intent(SoftApConfigStep1Activity.this,SoftApConfigStep2Activity.class);
						startActivity(intent);
					}
				}
				break;
			case 2:
				connectHotDialog.close();
				String str = getString(R.string.device_connect_failed);
				Toast.makeText(SoftApConfigStep1Activity.this, selectedSsid + str, Toast.LENGTH_LONG).show();
				isRun = false;
				break;
			}
		}
	};

	/* 监听网络状态 */
	NetworkChangedReceiver receiver;
	/**
	 * Registered once in initView and unregistered in onDestroy; the two calls must stay paired.
	 */
	private void registerMyReceiver() {
		receiver = new NetworkChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	public class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifiState != null) {
				// Ignores connectivity changes until a target hotspot has been picked.
				if (NetworkInfo.State.CONNECTED == wifiState && !TextUtils.isEmpty(selectedSsid)) {
					String wifiName = getCurrentWifiName();
					APPConstants.log("receiver" + wifiName);
					if (!TextUtils.isEmpty(wifiName)) {
						// A connection to any other network is shown as a failure to reach the
						// target; joining the target itself (directly or in system settings) is not.
						if (wifiName.equals(selectedSsid) && isConnectedDeviceHotPoint) {
							isConnectedDeviceHotPoint = false;
							Toast.makeText(getApplicationContext(), " "+selectedSsid, Toast.LENGTH_LONG).show();
						}else if (!wifiName.equals(selectedSsid)) {
							dialog.close(); // 关闭等待框
							Toast.makeText(getApplicationContext(), getString(R.string.connect_target_wifi_failed) + selectedSsid + getString(R.string.reconnect_target_wifi), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Ends the connect polling and drops the pending search and messages.
		isRun = false;
		handler.removeCallbacksAndMessages(null);
	}
}

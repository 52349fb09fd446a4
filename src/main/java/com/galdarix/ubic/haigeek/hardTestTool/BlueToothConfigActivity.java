/*
 * Finds nearby Bluetooth LE devices whose names contain "CAE", lists them, and sends the phone's
 * Wi-Fi network name and password to the one the user taps. The search button starts a scan
 * through the library's BluetoothClient. Each new matching device goes into a shared address-keyed
 * map, and a Handler message rebuilds the list adapter from that map. Tapping a row connects; on
 * success a BleConnectDialog gets the current SSID and this Handler, and a message with what 2 and
 * a TempObj makes sendData write a tag-length frame to a fixed characteristic. bleClient is
 * created in onCreate, so every path relies on initBleClient having run.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.BleConnectDialog;
import com.galdarix.ubic.haigeek.hardTestTool.service.BleService;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.TempObj;
import com.galdarix.ubic.haigeek.hardTestTool.utis.WifiUtils;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BlueToothConfigActivity extends Activity {
	private final int REQUEST_ENABLE_BT = 200;
	private Context context;
	private ListView listView;
	private LeDeviceListAdapter leDeviceListAdapter;

	private ProgressDialog mProgress ;

	/**
	 * Found devices keyed by MAC address, and the only source the adapter is rebuilt from. The
	 * concurrent map lets scan callbacks add entries while the handler reads them. Nothing in the
	 * shown code clears it, so it keeps devices from every search.
	 */
	Map<String , BluetoothDevice> mTempLeDevicesMap = new ConcurrentHashMap<String, BluetoothDevice>();

	/**
	 * The GATT service and characteristic that sendData writes the credential frame to.
	 */
	UUID serviceUUID = UUID.fromString("0000ff80-0000-1000-8000-00805f9b34fb");
	UUID characteristicUUID = UUID.fromString("0000ff81-0000-1000-8000-00805f9b34fb");
	String wifiName;
    BluetoothClient bleClient;
    /**
     * The device last tapped in the list; connect, write and both disconnect paths use its
     * address.
     */
    BluetoothDevice mBluetoothDevice;

	private BleConnectResponse mBleConnectResponse = new BleConnectResponse() {
		@Override
		public void onResponse(int code, final BleGattProfile data) {
			APPConstants.log("Connect ble result is "+code);
			// Code 0 means the connection succeeded. The dialog then gets wifiName, which is read
			// once in init, and mHandler.
			if (code == 0) {
				BleConnectDialog connectDialog = new BleConnectDialog(BlueToothConfigActivity.this, mHandler);
				connectDialog.setSsid(wifiName);
				connectDialog.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"bluetooth connect failed", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Runs on the thread that created the activity. Message 1 rebuilds the list after a scan hit,
	 * 2 sends the TempObj in msg.obj, and 4 disconnects the selected device; other values are
	 * ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){//搜索到设备 ，刷新adapter
				leDeviceListAdapter.addDevices(mTempLeDevicesMap);
			} else if (msg.what == 4) {
                bleClient.disconnect(mBluetoothDevice.getAddress());
			}  else if (msg.what == 2) { //发送目标路由器的名称与密码
				TempObj mTempObj = (TempObj) msg.obj;
				sendData(mTempObj);
			}
		}
	};
	
	BleWriteResponse mBleWriteResponse = new BleWriteResponse() {
		@Override
		public void onResponse(int code) {
			// On code 0 the device is disconnected at once, so one connection carries one frame.
			// On failure the link stays open, and the toast reports either outcome.
			boolean success = false;
			APPConstants.log("writeCharacteristic send result is  "+code);
			if (code == 0) {
				APPConstants.log("writeCharacteristic true");
				success = true;
				bleClient.disconnect(mBluetoothDevice.getAddress());
			} else {
				APPConstants.log("writeCharacteristic false");
			}
			Toast.makeText(getApplicationContext(), "command send result is " + success, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * The progress dialog is created when the scan starts and is dismissed when the scan stops or
	 * is cancelled; the user cannot cancel it in between.
	 */
	private SearchResponse searchResponse = new SearchResponse() {
		@Override
		public void onSearchStarted() {
			mProgress = new ProgressDialog(BlueToothConfigActivity.this);
			mProgress.setMessage(getString(R.string.ble_searching));
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		public void onDeviceFounded(SearchResult device) {
			BluetoothDevice btDevice = device.device;
			if (btDevice != null) {
				BluetoothDevice tempDevice = mTempLeDevicesMap
						.get(btDevice.getAddress());
				// A device is kept only if its address is new and its upper-cased name contains
				// CAE, so a device with no name is dropped; for example "cae_01" passes and
				// "Phone" does not.
				if (tempDevice == null
						&& !TextUtils.isEmpty(btDevice.getName())
						&& btDevice.getName().toUpperCase().contains("CAE")) {
					mTempLeDevicesMap.put(btDevice.getAddress(), btDevice);
					// The adapter is not touched here; message 1 makes the handler rebuild it from
					// the whole map.
					mHandler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onSearchStopped() {
			APPConstants.log("----onSearchStopped------");
			mProgress.dismiss();
		}

		@Override
		public void onSearchCanceled() {
			APPConstants.log("-------onSearchCanceled-------");
			mProgress.dismiss();
		}
	};

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			APPConstants.log("service onServiceConnected...........");
			BleService.LocalBinder binder = (BleService.LocalBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			APPConstants.log("service onServiceDisconnected...........");
			Log.v("hjz", "onServiceDisconnected  A");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bluetooth_config);

		init();
		initBleClient();
	}

	public void init() {
		
		// Read once, so the connect dialog shows the network that was current when the screen
		// opened.
		wifiName = WifiUtils.getCurrentWifiName(BlueToothConfigActivity.this);
		listView = (ListView) findViewById(R.id.listView_blueTooth);
		TextView tv_title = (TextView) findViewById(R.id.title);
		
		String title = getString(R.string.blueTooth_config_mode);
		
		tv_title.setText(title);
		TextView tvLeftTitle = (TextView) findViewById(R.id.left_btn_title);
		TextView tvRightTitle = (TextView) findViewById(R.id.right_btn_title);
		tvRightTitle.setVisibility(View.INVISIBLE);
		tvLeftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                bleClient.closeBluetooth();
				finish();
			}
		});

		findViewById(R.id.searchBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the list is cleared here, not the map. A device found in an earlier
						// search is therefore skipped by onDeviceFounded and shows again only when
						// a new match triggers a rebuild.
						leDeviceListAdapter.clearDevice();
						if (bleClient.isBluetoothOpened()) {
							// With Bluetooth off, the system enable dialog is shown instead, and
							// the scan starts from onActivityResult.
							search(1000, 4);
						} else {
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent,
									REQUEST_ENABLE_BT);
							Toast.makeText(BlueToothConfigActivity.this.getApplicationContext(),
									"please open bluetooth",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		leDeviceListAdapter = new LeDeviceListAdapter(this);
		listView.setAdapter(leDeviceListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 开始连接
				mBluetoothDevice = leDeviceListAdapter.getDevice(position);
				// The connection result arrives later in mBleConnectResponse, so the log below
				// runs as soon as the request is made. An empty address is logged but still passed
				// to connect.
				if (TextUtils.isEmpty(mBluetoothDevice.getAddress())) {
					APPConstants.log("device.getAddress is null");
				}
                bleClient.connect(mBluetoothDevice.getAddress(), mBleConnectResponse);
				APPConstants.log("Connect succeed.");
			}
		});
	}

	/**
	 * Builds the frame as tag 2, SSID length, SSID bytes, tag 3, password length, password bytes.
	 * Each length takes one byte, and the bytes come from the platform default charset. For ssid
	 * "ab" and pwd "1234" the frame is 2, 2, 'a', 'b', 3, 4, '1', '2', '3', '4', ten bytes in all.
	 */
	public void sendData(TempObj tempObj) {
		if (tempObj == null) {
			APPConstants.log("TempObj  is null");
			return;
		}

		List<Byte> frameBytes = new ArrayList<Byte>();
		frameBytes.add((byte) 2);// ssid
		byte[] ssidBytes = tempObj.ssid.getBytes();
		frameBytes.add((byte) ssidBytes.length);// ssid的长度
		for (int i = 0; i < ssidBytes.length; i++) {
			frameBytes.add(ssidBytes[i]);
		}
		frameBytes.add((byte) 3);//pwd
		byte[] pwdBytes = tempObj.pwd.getBytes();
		frameBytes.add((byte) pwdBytes.length);// pwd的长度
		for (int i = 0; i < pwdBytes.length; i++) {
			frameBytes.add(pwdBytes[i]);
		}

		// Copies the boxed list into the byte array that the write call takes.
		byte[] value = new byte[frameBytes.size()];
		for (int i = 0; i < frameBytes.size(); i++) {
			value[i] = frameBytes.get(i);
		}
		if (value == null || value.length == 0) {
			APPConstants.log("write data is null");
			return;
		}
		// The write goes out only when the client exists and Bluetooth is on; otherwise the reason
		// is logged and nothing is sent. Its result comes back in mBleWriteResponse.
		if (bleClient == null) {
            APPConstants.log("BluetoothAdapter not initialized");
		} else if (!bleClient.isBluetoothOpened()) {
            APPConstants.log("bleClient is not BluetoothOpened()");
		} else {
            bleClient.write(mBluetoothDevice.getAddress(), serviceUUID, characteristicUUID, value, mBleWriteResponse);
		}
	}

	/**
	 * duration and times go straight into an LE-only search request. The search button and
	 * onActivityResult both pass 1000 and 4.
	 */
	public void search(int duration,int times) {
		APPConstants.log("search  device" + duration + times);
		SearchRequest request = new SearchRequest.Builder()
				.searchBluetoothLeDevice(duration, times).build();
		bleClient.search(request, searchResponse);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			// The scan starts whatever resultCode is, including when the user declined to turn
			// Bluetooth on.
			search(1000,4);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Bluetooth is closed through the client whenever the screen is destroyed, as it is on the
        // back button.
        bleClient.closeBluetooth();
	}

	/**
	 * Backs the ListView with its own device list. addDevices replaces the list wholesale from the
	 * map, so row order follows the map's iteration order, not discovery order.
	 */
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter(Activity context) {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = context.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public void addDevices(Map<String, BluetoothDevice> map) {
			if (map == null || map.size() == 0) {
				return;
			}
			clearDevice();
			Iterator<String> iterator = map.keySet().iterator();	
			while (iterator.hasNext()) {
				String key = iterator.next();
				mLeDevices.add(map.get(key));
			}
			notifyDataSetChanged();
		}

		public void clearDevice() {
			if (mLeDevices != null && mLeDevices.size() > 0) {
				mLeDevices.clear();
			}
			// Notifies even when nothing was removed, so the list always redraws.
			notifyDataSetChanged();
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled rows reuse the ViewHolder stored in their tag and skip findViewById. A
			// device with a null or empty name shows the unknown_device string.
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.item_bluetooth, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.bleDevice_address);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.bleDevice_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			BluetoothDevice device = mLeDevices.get(i);
			final String deviceName = device.getName();
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText(R.string.unknown_device);
			viewHolder.deviceAddress.setText(device.getAddress());

			return view;
		}

		class ViewHolder {
			public TextView deviceAddress;
			public TextView deviceName;
		}
	}

	/**
	 * Creates the BluetoothClient, using the current application as context when none is set.
	 */
	public void initBleClient()
	{
		// context is not assigned anywhere in the shown code, so the client is always built from
		// the Application obtained by reflection on ActivityThread.currentApplication. Any
		// reflection failure becomes an InternalError that propagates out of onCreate.
		if (context == null) {
			APPConstants.log("context == null");
			try {
				Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				Method method = activityThreadClass.getMethod("currentApplication");
				context =  (Application) method.invoke(null, (Object[]) null);
			} catch (Exception e) {
				throw new InternalError("cannot instantiate android.app.ActivityThread currentApplication"+e);
			}


		}
		// The library's global context is set before the client is created.
		BluetoothContext.set(context);
		bleClient = new BluetoothClient(context);
	}

}

/*
 * Scans for Bluetooth LE devices through a bound BleService, lists them, and after the user picks
 * one and the connection succeeds, opens a dialog for sending Wi‑Fi credentials over BLE. onCreate
 * builds the views and binds the service; the search button starts a scan plus a TimerThread whose
 * ticks (message 1) refresh the list from a concurrent map the service fills, and stop the scan
 * when the countdown runs out. Tapping a row connects and shows BleConnectDialog one second later,
 * handing it mHandler; a message 2 with a TempObj is packed into a frame and written through the
 * service. onDestroy closes the GATT connection and unbinds.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TestBlueToothConfigActivity extends Activity {

    private LeDeviceListAdapter leDeviceListAdapter;
    private ListView listView;
    /**
     * Request code matched in onActivityResult after the enable-Bluetooth prompt.
     */
    private final int REQUEST_ENABLE_BT = 200;
    /**
     * Null until onServiceConnected runs; the search button and onDestroy check for that.
     */
    BleService mBleService;
    private ProgressDialog mProgress;
    /**
     * Replaced by a new thread on each startScan.
     */
    private TimerThread timeThread;
    /**
     * Passed to BleService.startScan and stopScan and copied into the adapter on each tick; as a
     * ConcurrentHashMap it can be iterated while entries are added without a
     * ConcurrentModificationException.
     */
    Map<String, BluetoothDevice> mTempLeDevicesMap = new ConcurrentHashMap<String, BluetoothDevice>();
    /**
     * Built without a Looper argument, so it uses the creating thread's looper and handleMessage
     * runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //device scan
                leDeviceListAdapter.addDevices(mTempLeDevicesMap);
                // The timer sends before it decrements, starting from 15 at 300 ms per tick, so
                // the stop lands roughly 16 or 17 ticks in, about five seconds after the search
                // starts.
                if (isScanning && total < 0) {
                    // Clearing isScanning ends the timer loop, and interrupt wakes the thread from its
                    // sleep.
                    isScanning = false;
                    mProgress.dismiss();
                    timeThread.interrupt();

                    mBleService.stopScan(mTempLeDevicesMap);
                    // Checked after stopScan so the toast reflects everything found during the
                    // scan.
                    if (mTempLeDevicesMap.size() <= 0) {
                        Toast.makeText(getApplicationContext(), "not found device", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (msg.what == 2) {

                // Frame layout: 0x02, SSID byte length, SSID bytes, 0x03, password byte length,
                // password bytes; for SSID "ab" and password "xyz" that is 02 02 61 62 03 03 78 79
                // 7A. Lengths keep only their low 8 bits, so a 256-byte field encodes as length 0.
                TempObj tempObj = (TempObj) msg.obj;
                List<Byte> frameBytes = new ArrayList<>();
                frameBytes.add((byte) 0x02);
                frameBytes.add((byte) tempObj.ssid.getBytes().length);
                byte[] ssidBytes = tempObj.ssid.getBytes();
                for (int i = 0; i < ssidBytes.length; i++) {
                    frameBytes.add(ssidBytes[i]);
                }
                frameBytes.add((byte) 0x03);
                frameBytes.add((byte) tempObj.pwd.getBytes().length);
                byte[] pwdBytes = tempObj.pwd.getBytes();
                for (int i = 0; i < pwdBytes.length; i++) {
                    frameBytes.add(pwdBytes[i]);
                }
                // Unboxes the list into the byte array that write takes.
                byte[] sends = new byte[frameBytes.size()];
                for (int i = 0; i < frameBytes.size(); i++) {
                    sends[i] = frameBytes.get(i);
                }
                mBleService.write(sends, false);

            }
        }
    };
    /**
     * isScanning keeps TimerThread running, and total is the number of ticks left. startScan() resets
     * both. Volatile: the timer thread and the UI thread both read and write them.
     */
    volatile boolean isScanning = true;
    volatile int total = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bluetooth_config);
        init();

        //start ble service
        Intent bleIntent = new Intent(this, BleService.class);
        // Binding completes asynchronously, so mBleService stays null until onServiceConnected;
        // BIND_AUTO_CREATE starts the service if needed.
        bindService(bleIntent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Read once in init and prefilled into the connect dialog.
     */
    String wifiName;

    public void init() {
        wifiName = WifiUtils.getCurrentWifiName(this);
        listView = (ListView) findViewById(R.id.listView_blueTooth);
        TextView textView = (TextView) findViewById(R.id.title);
        String titles = getString(R.string.blueTooth_config_mode);
        textView.setText(titles);
        TextView leftButton = (TextView) findViewById(R.id.left_btn_title);
        TextView rightButton = (TextView) findViewById(R.id.right_btn_title);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleService != null) {
                    // Closes the GATT connection before leaving; onDestroy closes it again when
                    // the service is bound.
                    mBleService.closeGatt();
                }
                finish();

            }
        });

        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to search with until the service is bound.
                if (mBleService == null) {
                    return;
                }
                // Cleared before the Bluetooth check, so old results disappear even when Bluetooth
                // must be switched on first.
                leDeviceListAdapter.clearDevice();
                if (mBleService.isBleEnabled()) {
                    startScan();
                } else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The answer arrives in onActivityResult, which calls startScan whatever the
                    // result; startScan rechecks the adapter and toasts if Bluetooth is still off.
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    Toast.makeText(getApplicationContext(), "please open bluetooth", Toast.LENGTH_SHORT).show();
                }
            }
        });
        leDeviceListAdapter = new LeDeviceListAdapter(this);
        //init adapter
        listView.setAdapter(leDeviceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes straight into the adapter's device list.
                boolean isSucceed = mBleService.connectDevice(leDeviceListAdapter.getDevice(position));
                APPConstants.log("Connect succeed.");
                if (isSucceed) {
                    // The one-second delay runs on the UI thread; the dialog receives mHandler,
                    // the same handler that turns message 2 into a credentials frame.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleConnectDialog connectDialog = new BleConnectDialog(TestBlueToothConfigActivity.this, mHandler);
                            connectDialog.setSsid(wifiName);
                            connectDialog.show();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void startScan() {
        // Uses the adapter held statically by BleService rather than the bound instance.
        if (BleService.blueToothAdapter.isEnabled()) {
            mProgress = new ProgressDialog(this);
            mProgress.setMessage(getString(R.string.ble_searching));
            mProgress.setCancelable(false);
            mProgress.show();
            // Reset before the thread starts so its loop runs and the countdown restarts at 15.
            isScanning = true;
            total = 15;
            timeThread = new TimerThread();
            timeThread.start();

            mBleService.startScan(mTempLeDevicesMap);

        } else {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a tick every 300 ms while isScanning is set and counts total down.
     */
    private class TimerThread extends Thread {

        @Override
        public void run() {
            // Ends once the UI thread clears isScanning; an interrupt cuts the sleep short, the
            // exception is ignored, and the loop rechecks the flag.
            while (isScanning) {
                mHandler.sendEmptyMessage(1);
                total--;
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code leads to startScan, which does its own enabled check.
        if (requestCode == REQUEST_ENABLE_BT) {
            startScan();
        }
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            APPConstants.log("service onServiceConnected...........");
            // LocalBinder hands back the service object directly, so calls are plain method calls
            // in the same process.
            mBleService = ((BleService.LocalBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            APPConstants.log("service onServiceDisconnected...........");
            Log.v("hjz", "onServiceDisconnected  A");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the GATT connection while the service is still bound (if it ever was), then
        // unbinds.
        if (mBleService != null) {
            mBleService.closeGatt();
        }
        unbindService(conn);

    }

    /**
     * mLeDevices backs the list view; a row's position is its index, which onItemClick passes to
     * getDevice.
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
            // Skips a device already in the list as judged by equals.
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public void addDevices(Map<String, BluetoothDevice> devicesMap) {
            if (devicesMap == null || devicesMap.size() == 0) {
                return;
            }
            // Rebuilds from the map in its key-set order, which ConcurrentHashMap leaves
            // unspecified, so rows can shift position between ticks.
            clearDevice();
            for (String key : devicesMap.keySet()) {
                mLeDevices.add(devicesMap.get(key));
            }
            notifyDataSetChanged();
        }

        public void clearDevice() {
            if (mLeDevices.size() > 0) {
                mLeDevices.clear();
            }
            // Notifies even when the list was already empty.
            notifyDataSetChanged();
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            // Unlike clearDevice, does not notify the list view.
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
            // The id is the position, matching how getDevice is indexed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
            // a row is first inflated.
            if(view == null){
                view = mInflator.inflate(R.layout.item_bluetooth, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.bleDevice_address);
                viewHolder.deviceName = (TextView) view.findViewById(R.id.bleDevice_name);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = mLeDevices.get(i);
            final String deviceName = device.getName();
            // A null or empty name shows the unknown-device placeholder; the address is shown
            // either way.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText(R.string.unknown_device);
            viewHolder.deviceAddress.setText(device.getAddress());
            return view;
        }
        class ViewHolder{
            public TextView deviceAddress;
            public TextView deviceName;
        }
    }
}

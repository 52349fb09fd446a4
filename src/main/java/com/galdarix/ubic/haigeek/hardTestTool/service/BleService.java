/*
 * Android bound service that drives one BLE peripheral. onCreate caches the Bluetooth manager and
 * adapter. startScan and stopScan collect nearby devices whose names contain CAE into a caller's
 * map keyed by address, connectDevice opens a GATT client, and write sends bytes to one fixed
 * service characteristic. Clients reach the instance through LocalBinder and can read its public
 * fields directly. Callers should scan, connect, let gattCallback finish service discovery, then
 * write, since sendData finds no service before discovery completes.
 */
package com.galdarix.ubic.haigeek.hardTestTool.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.R;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;

import java.util.Map;
import java.util.UUID;

/**
 * This class is responsible for communicating with BLE devices.
 */
public class BleService extends Service {


    /**
     * Static, so every instance shares it; it stays null if initBle returns early on a device
     * without the LE feature, and startScan dereferences it unchecked.
     */
    public static BluetoothAdapter blueToothAdapter;
    public BluetoothManager bluetoothManager;
    /**
     * Fixed service and characteristic UUIDs that sendData writes to and that onServicesDiscovered
     * looks up.
     */
    String service_uuid ="0000ff80-0000-1000-8000-00805f9b34fb";
    String characteristic_uuid ="0000ff81-0000-1000-8000-00805f9b34fb";
    /**
     * Replaced on every connectDevice call, which closes the previous one first. write, sendData
     * and closeGatt act on whichever one is current; null once closed.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * Set only by onServicesDiscovered on success; sendData looks the service up again on each
     * call rather than reading this field.
     */
    public BluetoothGattService mBluetoothGattService;
    // Callback of the running scan, kept so that stopScan can stop it
    private MyLeScanCallback mLeScanCallback;
    /**
     * Hands in-process clients that bind a direct reference to this running service instance.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        APPConstants.log("service create...........");
        // A false result is only logged here. Callers should check isBleEnabled before scanning or
        // writing.
        boolean isInit = initBle(this);
        APPConstants.log("bluetooth init result is " + isInit);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    /**
     * Returns false with a toast when the LE feature is absent. Otherwise it stores manager and
     * adapter even if Bluetooth is off, so isBleEnabled can recheck later, and returns true only
     * for a present, enabled adapter.
     */
    public boolean initBle(Context mContext){

        if(!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }
        bluetoothManager =
                (BluetoothManager)mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        blueToothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is available and enabled on the device.
        return !(blueToothAdapter == null || !blueToothAdapter.isEnabled());
    }
    /**
     * Rereads the adapter's live state on each call, so it reflects Bluetooth being switched on or
     * off after onCreate.
     */
    public boolean isBleEnabled(){
        if (blueToothAdapter==null || !blueToothAdapter.isEnabled()) {
              return false;
        }else
            return true;
    }


    /**
     * The map is filled asynchronously by MyLeScanCallback while the legacy LE scan runs, until
     * stopScan is called.
     */
    public void startScan(Map<String, BluetoothDevice> mTempLeDevicesMap) {
        mLeScanCallback = new MyLeScanCallback(mTempLeDevicesMap);
        blueToothAdapter.startLeScan(mLeScanCallback);
    }
    /**
     * Does nothing when no scan is running; clearing the field makes a repeated call harmless.
     */
    public void stopScan(Map<String, BluetoothDevice> mTempLeDevicesMap) {
        if (mLeScanCallback != null) {
            blueToothAdapter.stopLeScan(mLeScanCallback);
            mLeScanCallback = null;
        }
    }
    /**
     * Callbacks for the new client go to gattCallback with autoConnect off; a true result means
     * only that the connect request started, as the connected state arrives later in
     * onConnectionStateChange.
     */
    public boolean connectDevice(BluetoothDevice mTargetDevice){

        if (mTargetDevice == null) {
            APPConstants.log("BluetoothDevice is null.");
            return false;
        }
        boolean connectResult = false;
        // The previous connection is dropped before the new attempt, even if that attempt then
        // fails.
        closeGatt();
        bluetoothGatt = mTargetDevice.connectGatt(getApplicationContext(),false , gattCallback);
        if (bluetoothGatt != null) {
            if(bluetoothGatt.connect()){
                connectResult = true;
            }else{
                APPConstants.log("Connect fail.");
            }
        } else {
            APPConstants.log("BluetoothGatt is null.");
        }
        return connectResult;
    }
    /**
     * Bad input, a missing adapter or client, or disabled Bluetooth are only logged. Otherwise all
     * sends are wrapped in one reliable write, the calling thread sleeps 300 ms per chunk, and a
     * Toast is made, which Android requires on a thread with a Looper.
     */
    public void write(byte[] data,boolean isSplit) {
        if(data== null || data.length==0){
            APPConstants.log("write data is null");
            return;
        }

        if (blueToothAdapter == null || bluetoothGatt == null) {
            APPConstants.log ("BluetoothAdapter not initialized");
            return;
        }
        if (!blueToothAdapter.isEnabled()) {
            APPConstants.log("!blueToothAdapter.isEnabled()");
            return;
        }
        bluetoothGatt.beginReliableWrite();
        // Example with 40 bytes: chunks of 18, 18 and 4 start at offsets 0, 18 and 36 while
        // buf_len goes 40, 22, 4, 0; three sends and three pauses, the last pause coming after the
        // final chunk.
        if(isSplit){
            int MAX_MTU_LEN = 18;
            int w_buf_len = MAX_MTU_LEN;
            int buf_len = data.length;
            int w_buf_index = 0;
            byte[] wbuf;
            while(buf_len >0){
                // Only the final chunk can be shorter, so shrinking w_buf_len here never affects
                // an earlier chunk.
                if(buf_len < w_buf_len){
                    w_buf_len = buf_len;
                }
                wbuf = new byte[w_buf_len];
                System.arraycopy(data, w_buf_index, wbuf, 0, w_buf_len);
                sendData(wbuf);
                buf_len -= w_buf_len;
                w_buf_index += w_buf_len;
                // An interrupted sleep is logged and the loop continues with the next chunk.
                try {
                    Thread.sleep(300); //延时ms
                }catch (Exception e){
                    e.printStackTrace();
                    APPConstants.log(e.getMessage());
                }

            }
        }else{
            // The whole array goes out as one characteristic write whatever its length.
            sendData(data);
        }
        // isEnd reports whether the execute request was issued, not whether the device accepted
        // the data.
        boolean isEnd = bluetoothGatt.executeReliableWrite();
        Toast.makeText(getApplicationContext(), "command send result is " +isEnd, Toast.LENGTH_LONG).show();

    }

    /**
     * Looks up the service and characteristic on the current client for every chunk; if either is
     * missing the chunk is only logged and dropped. Relies on write having checked that
     * bluetoothGatt is non-null.
     */
    private void sendData(byte[] wbuf) {
        BluetoothGattCharacteristic writeCharacteristic;
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(service_uuid));
        if (service == null) {
            APPConstants.log("BluetoothGattService is null.");

        }else{
            writeCharacteristic = service.getCharacteristic(UUID.fromString(characteristic_uuid));
            if (writeCharacteristic == null) {
                APPConstants.log("Write failed. GattCharacteristic is null.");
            }else{
                writeCharacteristic.setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                int charaProp = writeCharacteristic.getProperties();

                // Uses write-without-response when the characteristic advertises it, since the
                // bitwise AND is then non-zero, and the acknowledged default type otherwise.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    writeCharacteristic.setWriteType(
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                } else {
                    writeCharacteristic.setWriteType(
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                // The value lives on the shared characteristic object, so it must be set
                // immediately before writeCharacteristic sends it.
                writeCharacteristic.setValue(wbuf);
                // Bytes are logged as signed decimals, so 0xFF appears as -1.
                for(int i=0;i<wbuf.length;i++){
                    APPConstants.log( "data["+i+"]="+wbuf[i]);
                }
                // False means the stack did not start this write; the chunk is not retried.
                if(!bluetoothGatt.writeCharacteristic(writeCharacteristic)){
                    APPConstants.log("writeCharacteristic failed");
                }else{
                    APPConstants.log("writeCharacteristic true");
                }
            }
        }
    }
    /**
     * Disconnects before closing, then clears bluetoothGatt, so write refuses to write until the
     * next connectDevice.
     */
    public void closeGatt(){
        if (bluetoothGatt == null) {
            APPConstants.log("disconnect bluetoothGatt == null");
            return;
        }
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;
    }
    /**
     * Keys devices by MAC address and keeps only the first sighting; a device qualifies when its
     * name is non-empty and its upper-cased form contains CAE, so cae-01 matches.
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
         Map<String, BluetoothDevice> mTempLeDevicesMap;
        public  MyLeScanCallback(Map<String, BluetoothDevice> devicesMap){
            mTempLeDevicesMap = devicesMap;
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            if (device != null) {
                BluetoothDevice temp = mTempLeDevicesMap.get(device.getAddress());
                // Advertisements without a name are skipped, so the same device can still be added
                // on a later sighting that carries its name.
                if (temp ==null && !TextUtils.isEmpty(device.getName()) && device.getName().toUpperCase().contains("CAE")){
                    mTempLeDevicesMap.put(device.getAddress(),device);
                }
            }
        }
    }


    /**
     * Logs link changes, starts service discovery once connected and caches the target service
     * when discovery succeeds.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only logged; bluetoothGatt stays set until closeGatt or the next connectDevice.
            if(newState == BluetoothProfile.STATE_DISCONNECTED){
                APPConstants.log("Disconnected from GATT server.");
            }else if(newState == BluetoothProfile.STATE_CONNECTED){
                APPConstants.log("BluetoothGatt.STATE_CONNECTED");
                // Discovery has to complete before getService in sendData can return the service.
                boolean isStart = gatt.discoverServices();
                APPConstants.log(" gatt.discoverServices result is " +isStart);

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            APPConstants.log("onCharacteristicWrite  result is " + status);
            APPConstants.log("Characteristic is"+ characteristic.getValue());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            APPConstants.log(" onServicesDiscovered status is " + status);
            // On failure mBluetoothGattService keeps whatever value it held before.
            if(status == BluetoothGatt.GATT_SUCCESS){
                mBluetoothGattService= gatt.getService(UUID.fromString(service_uuid));
                if (mBluetoothGattService != null) {
                    APPConstants.log("Service characteristic UUID found: "
                            + mBluetoothGattService.getUuid().toString());
                } else {
                    APPConstants.log("Service characteristic not found for UUID: " + service_uuid);
                }

            }
        }
    };
}

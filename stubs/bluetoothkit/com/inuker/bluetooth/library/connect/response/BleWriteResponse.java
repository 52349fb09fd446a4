// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library.connect.response;

/** Result of BluetoothClient.write: code 0 on success, a negative code otherwise. */
public interface BleWriteResponse {
    void onResponse(int code);
}

// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/** Result of BluetoothClient.connect: code 0 and the profile on success, a negative code and null otherwise. */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}

// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/** The services a connected device offered when they were discovered. */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services == null
                ? new ArrayList<BluetoothGattService>() : new ArrayList<BluetoothGattService>(services);
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }
}

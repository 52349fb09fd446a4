// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library;

import android.content.Context;

/** The library's global context; the stand-in's client uses the context it is given, so nothing is kept. */
public class BluetoothContext {
    /**
     * Empty body in this stub, unlike BluetoothKit, where set keeps the context in a static field.
     */
    public static void set(Context context) {
    }
}

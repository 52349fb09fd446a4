// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library;

import android.content.Context;

/** Holds the application context for the library. */
public class BluetoothContext {
    private static Context sContext;

    public static void set(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context get() {
        return sContext;
    }
}

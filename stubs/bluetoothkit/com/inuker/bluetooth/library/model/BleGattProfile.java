// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library.model;

/** The services of a connected device; the app reads none of them, so the stand-in keeps none. */
public class BleGattProfile {
}

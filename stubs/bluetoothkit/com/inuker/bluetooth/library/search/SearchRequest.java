// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library.search;

/** How long to search for BLE devices. */
public class SearchRequest {
    private final long durationMillis;

    private SearchRequest(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /** Total BLE scan time in milliseconds. */
    public long getDuration() {
        return durationMillis;
    }

    public static class Builder {
        private long durationMillis;

        /** Adds times rounds of duration ms of BLE scanning; they run as one continuous scan. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            // BluetoothKit queues times separate scan tasks; this stub only sums their durations.
            durationMillis += (long) duration * times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(durationMillis);
        }
    }
}

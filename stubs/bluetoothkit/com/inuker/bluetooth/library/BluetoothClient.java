// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE client: LE search, GATT connect with service discovery, characteristic write. Every
 * response is delivered on the main thread (directly when the platform already calls back on it).
 * State is touched on the main thread only. Codes: 0 success, -1 failure.
 */
public class BluetoothClient {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<String, Connection>();
    private Search currentSearch;

    public BluetoothClient(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context != null ? context : BluetoothContext.get();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Ends any search and connection without callbacks, then turns the adapter off. */
    public void closeBluetooth() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentSearch != null) {
                    currentSearch.finish(null);
                }
                for (Connection c : new ArrayList<Connection>(connections.values())) {
                    c.close();
                }
                connections.clear();
                BluetoothAdapter adapter = adapter();
                if (adapter != null) {
                    try {
                        adapter.disable();
                    } catch (SecurityException ignored) {
                        // Without the permission the adapter stays as it is.
                    }
                }
            }
        });
    }

    /** Scans for BLE devices for the request's duration; a search already running is canceled first. */
    public void search(final SearchRequest request, final SearchResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentSearch != null) {
                    currentSearch.finish(Boolean.TRUE);
                }
                Search search = new Search(response);
                currentSearch = search;
                search.start(request == null ? 0 : request.getDuration());
            }
        });
    }

    /** connectGatt, then discoverServices; answers 0 and the profile, or a failure code. */
    public void connect(final String mac, final BleConnectResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection old = connections.get(mac);
                if (old != null && old.ready) {
                    if (response != null) {
                        response.onResponse(CODE_SUCCESS, old.profile);
                    }
                    return;
                }
                if (old != null) {
                    connections.remove(mac);
                    old.close();
                }
                BluetoothAdapter adapter = adapter();
                BluetoothDevice device = null;
                if (adapter != null && adapter.isEnabled() && mac != null) {
                    try {
                        device = adapter.getRemoteDevice(mac);
                    } catch (IllegalArgumentException e) {
                        device = null;
                    }
                }
                Connection conn = new Connection(mac, response);
                if (device == null) {
                    conn.fail();
                    return;
                }
                connections.put(mac, conn);
                BluetoothGatt gatt;
                try {
                    gatt = device.connectGatt(context, false, conn);
                } catch (SecurityException e) {
                    gatt = null;
                }
                if (gatt == null) {
                    conn.fail();
                } else if (conn.gatt == null) {
                    conn.gatt = gatt;
                }
            }
        });
    }

    /** Drops the connection to mac; pending responses of it are not answered. */
    public void disconnect(final String mac) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection conn = connections.remove(mac);
                if (conn != null) {
                    conn.close();
                }
            }
        });
    }

    /** Writes value to the characteristic of the connected device; answers 0 once it is written. */
    public void write(final String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection conn = connections.get(mac);
                BluetoothGattCharacteristic ch = null;
                if (conn != null && conn.ready && conn.writeResponse == null && value != null) {
                    BluetoothGattService s = conn.gatt.getService(service);
                    ch = s == null ? null : s.getCharacteristic(character);
                }
                if (ch == null) {
                    answer(response, CODE_FAILED);
                    return;
                }
                ch.setValue(value);
                conn.writeResponse = response != null ? response : new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                    }
                };
                boolean started;
                try {
                    started = conn.gatt.writeCharacteristic(ch);
                } catch (SecurityException e) {
                    started = false;
                }
                // The platform may already have answered inside writeCharacteristic.
                if (!started && conn.writeResponse != null) {
                    BleWriteResponse r = conn.writeResponse;
                    conn.writeResponse = null;
                    r.onResponse(CODE_FAILED);
                }
            }
        });
    }

    private static void answer(BleWriteResponse response, int code) {
        if (response != null) {
            response.onResponse(code);
        }
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = context == null ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** One LE scan: the platform callback plus the timer that ends it. */
    private class Search extends ScanCallback implements Runnable {
        private final SearchResponse response;
        private BluetoothLeScanner scanner;

        Search(SearchResponse response) {
            this.response = response;
        }

        void start(long durationMillis) {
            if (response != null) {
                response.onSearchStarted();
            }
            if (currentSearch != this) {
                return; // the response started another search or canceled this one
            }
            BluetoothAdapter adapter = adapter();
            try {
                scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
                if (scanner != null) {
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    scanner.startScan(null, settings, this);
                }
            } catch (RuntimeException e) { // SecurityException without permission, IllegalStateException when off
                scanner = null;
            }
            if (currentSearch != this) {
                return;
            }
            if (scanner == null) {
                finish(Boolean.FALSE);
            } else {
                mainHandler.postDelayed(this, durationMillis);
            }
        }

        /** Time is up. */
        @Override
        public void run() {
            finish(Boolean.FALSE);
        }

        /** Stops the scan; canceled TRUE answers onSearchCanceled, FALSE onSearchStopped, null nothing. */
        void finish(Boolean canceled) {
            if (currentSearch != this) {
                return;
            }
            currentSearch = null;
            mainHandler.removeCallbacks(this);
            if (scanner != null) {
                try {
                    scanner.stopScan(this);
                } catch (RuntimeException ignored) {
                    // Adapter already off or permission revoked: the scan is over anyway.
                }
            }
            if (response != null && canceled != null) {
                if (canceled) {
                    response.onSearchCanceled();
                } else {
                    response.onSearchStopped();
                }
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    found(result);
                }
            });
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (ScanResult result : results) {
                        found(result);
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    finish(Boolean.FALSE);
                }
            });
        }

        private void found(ScanResult result) {
            if (currentSearch != this || result == null || response == null) {
                return;
            }
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            response.onDeviceFounded(new SearchResult(result.getDevice(), result.getRssi(), record));
        }
    }

    /** One GATT link and the responses waiting on it. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        BleConnectResponse connectResponse;
        BleWriteResponse writeResponse;
        BluetoothGatt gatt;
        BleGattProfile profile;
        boolean ready;
        boolean closed;

        Connection(String mac, BleConnectResponse connectResponse) {
            this.mac = mac;
            this.connectResponse = connectResponse;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (gatt == null) {
                        gatt = g;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (connectResponse != null && !discover(g)) {
                            fail();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                            || status != BluetoothGatt.GATT_SUCCESS) {
                        fail();
                    }
                }
            });
        }

        private boolean discover(BluetoothGatt g) {
            try {
                return g.discoverServices();
            } catch (SecurityException e) {
                return false;
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (closed || connectResponse == null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail();
                        return;
                    }
                    ready = true;
                    profile = new BleGattProfile(g.getServices());
                    BleConnectResponse r = connectResponse;
                    connectResponse = null;
                    r.onResponse(CODE_SUCCESS, profile);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    BleWriteResponse r = writeResponse;
                    writeResponse = null;
                    if (!closed && r != null) {
                        r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? CODE_SUCCESS : CODE_FAILED);
                    }
                }
            });
        }

        /** The link is lost or could not be made: drop it and answer what is pending with a failure. */
        void fail() {
            BleConnectResponse c = connectResponse;
            BleWriteResponse w = writeResponse;
            connectResponse = null;
            writeResponse = null;
            if (connections.get(mac) == this) {
                connections.remove(mac);
            }
            close();
            if (c != null) {
                c.onResponse(CODE_FAILED, null);
            }
            if (w != null) {
                w.onResponse(CODE_FAILED);
            }
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            ready = false;
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException ignored) {
                    // Nothing more can be done without the permission.
                }
            }
        }
    }
}

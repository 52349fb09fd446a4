// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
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
        this.context = context;
    }

    public boolean isBluetoothOpened() {
        return adapter().isEnabled();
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
                adapter().disable();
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
                currentSearch = new Search(response);
                // Only one LE scan runs here, for a single duration. The library works through the
                // request's search tasks in turn, including classic Bluetooth ones.
                currentSearch.start(request.getDuration());
            }
        });
    }

    /** connectGatt, then discoverServices; answers 0 and the profile, or a failure code. */
    public void connect(final String mac, final BleConnectResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection old = connections.remove(mac);
                if (old != null) {
                    old.close();
                }
                Connection conn = new Connection(mac, response);
                connections.put(mac, conn);
                BluetoothGatt gatt = adapter().getRemoteDevice(mac).connectGatt(context, false, conn);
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
                BluetoothGattService s = conn == null || !conn.ready ? null : conn.gatt.getService(service);
                BluetoothGattCharacteristic ch = s == null ? null : s.getCharacteristic(character);
                if (ch == null) {
                    response.onResponse(CODE_FAILED);
                    return;
                }
                ch.setValue(value);
                conn.writeResponse = response;
                // The platform may already have answered inside writeCharacteristic.
                if (!conn.gatt.writeCharacteristic(ch) && conn.writeResponse != null) {
                    conn.writeResponse = null;
                    response.onResponse(CODE_FAILED);
                }
            }
        });
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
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
            response.onSearchStarted();
            BluetoothAdapter adapter = adapter();
            scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                finish(Boolean.FALSE);
            } else {
                scanner.startScan(this);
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
                scanner.stopScan(this);
            }
            if (canceled != null) {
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
                    if (currentSearch == Search.this) {
                        response.onDeviceFounded(new SearchResult(result.getDevice()));
                    }
                }
            });
        }
    }

    /** One GATT link and the responses waiting on it. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        BleConnectResponse connectResponse;
        BleWriteResponse writeResponse;
        BluetoothGatt gatt;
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
                        if (connectResponse != null && !g.discoverServices()) {
                            fail();
                        }
                    } else {
                        fail();
                    }
                }
            });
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
                    BleConnectResponse r = connectResponse;
                    connectResponse = null;
                    // The profile passed on success is always empty here. The library fills it
                    // with the services discovered on the device.
                    r.onResponse(CODE_SUCCESS, new BleGattProfile());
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
                gatt.disconnect();
                gatt.close();
            }
        }
    }
}

/*
 * Drives Wi-Fi setup over Bluetooth LE end to end with Robolectric shadows. The phone is put on
 * Wi-Fi "home" and two devices advertise. The screen is reached either from the main menu
 * (searched, LE scanner) or as the test variant bound to BleService (testScreen, legacy
 * LeScanCallback). The appliance row is tapped, a shadow GATT connection exposes service 0xFF80,
 * and the bytes written to it are checked.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.UUID;

/** J9: put an appliance on Wi-Fi by Bluetooth; Robolectric's Bluetooth shadows stand for the appliance. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothConfigTest {
    /**
     * Address of the appliance; the tests later fetch its GATT connections through this address.
     */
    static final String MAC = "00:11:22:33:44:55";
    static final String OTHER = "66:77:88:99:AA:BB";

    static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone is on Wi-Fi "home". */
    static void phoneOnWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This connection info is what the password dialog is expected to show as its pre-filled
        // Wi-Fi name.
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The appliance "CAE-1" and another device "Band-7" advertise to the LE scanner. */
    static void advertise() {
        // Both devices advertise, but the tests expect only CAE-1 in the list, so Band-7 must be
        // dropped.
        for (BluetoothDevice d : new BluetoothDevice[] {device(MAC, "CAE-1"), device(OTHER, "Band-7")}) {
            shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, -50, 0));
        }
    }

    /** The appliance's Wi-Fi service: 0xFF80 with the writable characteristic 0xFF81. */
    static BluetoothGattService wifiService() {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000ff80-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ff81-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    static void idle(int seconds) {
        // Advancing the paused main looper's clock runs tasks posted with a delay up to that time,
        // such as a timed end of the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Main screen → title menu → Bluetooth entry → Search with Bluetooth off → enable request → 4 s search. */
    static BlueToothConfigActivity searched() {
        phoneOnWifi();
        advertise();
        MainActivity main = Screens.localMain();
        // The title button opens a popup; its Bluetooth entry is clicked through the latest
        // PopupWindow recorded by the shadow application.
        main.findViewById(R.id.menu_mainUI).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_config_ble).performClick();
        BlueToothConfigActivity ble = Screens.next(main, BlueToothConfigActivity.class);
        // Bluetooth is off before Search, so the screen must ask the system to enable it.
        shadowOf(adapter()).setEnabled(false);
        ble.findViewById(R.id.searchBtn).performClick();
        Intent request = shadowOf(ble).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The adapter is switched on before the result arrives, as it would be after the user
        // accepts the request.
        shadowOf(adapter()).setEnabled(true);
        shadowOf(ble).receiveResult(request, Activity.RESULT_OK, null);
        idle(4);
        return ble;
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.listView_blueTooth);
    }

    static String row(ListView list, int i) {
        // getView with a null convertView inflates a fresh row, so the texts can be read even if
        // the ListView was never laid out.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.bleDevice_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.bleDevice_address)).getText();
    }

    @Test
    public void searchListsCaeDeviceConnectAndSendWifiFrame() {
        BlueToothConfigActivity ble = searched();
        ListView list = list(ble);
        // Only the appliance is listed, and the dialog shown during the search has been dismissed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CAE-1 " + MAC, row(list, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(list).performItemClick(0);
        // The tap calls connectGatt on the device; the shadow keeps each returned BluetoothGatt,
        // and index 0 is this first connection.
        BluetoothGatt gatt = shadowOf(adapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // The service is added before notifyConnection so that discovery after connecting finds
        // 0xFF80.
        shadowOf(gatt).addDiscoverableService(wifiService());
        shadowOf(gatt).notifyConnection(MAC);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("home", ((EditText) dialog.findViewById(R.id.wifiName_dialog)).getText().toString());
        ((EditText) dialog.findViewById(R.id.pwdEdt_dialog)).setText("pa ss1");
        dialog.findViewById(R.id.sureBtn_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Frame: type 2, length 4, the SSID bytes, then type 3, length 6, the password bytes; the
        // space in "pa ss1" is sent as is and counted in the length.
        assertArrayEquals(new byte[] {2, 4, 'h', 'o', 'm', 'e', 3, 6, 'p', 'a', ' ', 's', 's', '1'},
                shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("command send result is true", Screens.toast());
    }

    /** TestBlueToothConfigActivity, opened by its intent, binding the app's own BleService. */
    static ActivityController<TestBlueToothConfigActivity> testScreen() {
        phoneOnWifi();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The app's own BleService is created, and its binder is registered for its ComponentName,
        // so the screen's bindService connects to this instance.
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(null));
        // The controller is returned before create, so each test chooses how far the lifecycle
        // runs.
        return Robolectric.buildActivity(TestBlueToothConfigActivity.class, new Intent(app, TestBlueToothConfigActivity.class));
    }

    @Test
    public void searchAndBackBeforeTheServiceIsBound() {
        // Only create runs and the main looper is never idled, so no service connection arrives;
        // Search lists nothing and the title's back button still finishes the screen.
        TestBlueToothConfigActivity ble = testScreen().create().get();
        ble.findViewById(R.id.searchBtn).performClick();
        assertEquals(0, list(ble).getAdapter().getCount());
        ble.findViewById(R.id.left_btn_title).performClick();
        assertTrue(ble.isFinishing());
    }

    @Test
    public void serviceListsCaeDeviceAndSendsWifiFrame() {
        // setup runs create, start and resume, and the idle that follows delivers the bound
        // BleService.
        TestBlueToothConfigActivity ble = testScreen().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(adapter()).setEnabled(true);
        ble.findViewById(R.id.searchBtn).performClick();
        BluetoothDevice device = device(MAC, "CAE-1");
        // The interceptor adds the Wi-Fi service to whichever GATT connectGatt creates for this
        // device, so no later step is needed to make it discoverable.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(wifiService()));
        // The shadow adapter keeps the screen's legacy LeScanCallback as its single callback; the
        // same CAE-1 object is reused later for the connection.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device(OTHER, "Band-7"), -50, new byte[0]);
        ListView list = list(ble);
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // its timer ends the search after ~5 s
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CAE-1 " + MAC, row(list, 0));

        shadowOf(list).performItemClick(0);
        // One second of looper time lets the connection, the service discovery and the dialog
        // happen.
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("home", ((EditText) dialog.findViewById(R.id.wifiName_dialog)).getText().toString());
        ((EditText) dialog.findViewById(R.id.wifiName_dialog)).setText("my lab");
        ((EditText) dialog.findViewById(R.id.pwdEdt_dialog)).setText("pass1");
        dialog.findViewById(R.id.sureBtn_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The edited name "my lab" is 6 bytes including its space and "pass1" is 5; each follows
        // its type byte and length.
        assertArrayEquals(new byte[] {2, 6, 'm', 'y', ' ', 'l', 'a', 'b', 3, 5, 'p', 'a', 's', 's', '1'},
                shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("command send result is true", Screens.toast());

        // Connecting again closes the earlier connection.
        shadowOf(list).performItemClick(0);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void failedConnectionToastsAndCancelDisconnects() {
        ListView list = list(searched());
        shadowOf(list).performItemClick(0);
        BluetoothDevice device = adapter().getRemoteDevice(MAC);
        // The failed state change goes to the GATT callback of the connection the tap opened.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED); // GATT_ERROR
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bluetooth connect failed", Screens.toast());

        shadowOf(list).performItemClick(0);
        // The retry opens a second connection on the same device, index 1 in the shadow's list.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(1);
        shadowOf(gatt).addDiscoverableService(wifiService());
        shadowOf(gatt).notifyConnection(MAC);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel in the password dialog must close the GATT, not only dismiss the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gatt).isClosed());
    }
}

/*
 * Tests MainActivity's appliance list in local and remote modes, starting from LoginActivity. row
 * flattens a list row into one string: its seven texts, then the resource entry names of the
 * status and signal backgrounds. Each assertion thus compares everything a user sees in a row at
 * once. The SDK-failure test changes the usdk.appliances system property and restores it
 * afterwards. The remote test creates an account and binds a device through HttpClient before
 * logging in through the form.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.LogoutDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.MakeRequsetJson;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Local mode and the device list (notes/jobs.md J4, J5), run from the login screen with the sample appliances. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * The typeId expected in the split air conditioner rows, both in local and in remote mode.
     */
    private static final String SPLIT = "2000000000000000000000000000000000000000000000000000000000000001";

    /** A row as the user reads it: its texts, then the status colour and the signal icon. */
    private static String row(MainActivity main, int position) {
        View row = ((ListView) main.findViewById(R.id.listView_mainUI)).getChildAt(position);
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.deviceType, R.id.deviceNetType, R.id.macAddressText, R.id.deviceuPlusId,
                R.id.uPlugHardwareVer, R.id.uplugSoftwareVer, R.id.connect_state_listItem}) {
            s.append(((TextView) row.findViewById(id)).getText()).append(' ');
        }
        for (int id : new int[] {R.id.connect_state_listItem, R.id.wifi_single_image}) {
            // getCreatedFromResId gives the drawable resource the background was inflated from.
            // Its entry name, e.g. device_state_connected, is compared instead of the Drawable
            // object.
            int res = shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
            s.append(main.getResources().getResourceEntryName(res)).append(' ');
        }
        // trim drops the separator left after the last part.
        return s.toString().trim();
    }

    @Test
    @Config(qualifiers = "zh-h1000dp")
    public void localButtonOpensTheLocalListAndConnectsEachAppliance() {
        LoginActivity login = Screens.login();
        login.findViewById(R.id.local).performClick();
        // Choosing local mode finishes the login screen as it starts MainActivity.
        assertTrue(login.isFinishing());
        MainActivity main = Screens.next(login, MainActivity.class);

        assertEquals("本地设备列表", ((TextView) main.findViewById(R.id.title_mainUI)).getText().toString());
        // One row per sample appliance. In local mode each is ready and connected, with signal
        // icon wifisingle0.
        assertEquals(3, ((ListView) main.findViewById(R.id.listView_mainUI)).getChildCount());
        assertEquals("设备类型：空气净化器 网络类型：局域网 MAC：0007A8C0A1E5 "
                + "100000000000000000000000000000000000000000000000000000000000c0a1 模块硬件版本：x_1.2.00 "
                + "模块软件版本：e_2.1.05 就绪 device_state_connected wifisingle0", row(main, 0));
        assertEquals("设备类型：分体空调 网络类型：局域网 MAC：0007A8123456 " + SPLIT
                + " 模块硬件版本：x_1.0.00 模块软件版本：e_1.0.00 就绪 device_state_connected wifisingle0", row(main, 1));
        assertEquals("设备类型：热水器 网络类型：局域网 MAC：0007A8B0E2C4 "
                + "300000000000000000000000000000000000000000000000000000000000b0e2 模块硬件版本：x_0.9.00 "
                + "模块软件版本：e_0.9.02 就绪 device_state_connected wifisingle0", row(main, 2));
    }

    @Test
    public void localModeIsRefusedWhileTheSdkIsNotStarted() {
        // Points the SDK at an appliances file that does not exist, so startup fails. The old
        // value is kept for finally, because system properties outlive the test.
        String appliances = System.setProperty("usdk.appliances", "stubs/usdk/no-such-file.json");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Uses startsWith because the failure toast may carry more text after the string
            // resource.
            assertTrue(Screens.toast().startsWith(login.getString(R.string.sdk_started_failed)));

            login.findViewById(R.id.local).performClick();
            assertEquals(login.getString(R.string.sdk_not_start), Screens.toast());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(login.isFinishing());
        } finally {
            // setProperty returned null when the property was unset. Clearing it then leaves the
            // JVM as it was found.
            if (appliances == null) {
                System.clearProperty("usdk.appliances");
            } else {
                System.setProperty("usdk.appliances", appliances);
            }
        }
    }

    @Test
    public void menuOpensEachScreenAndLocalLogoutStopsTheSdk() {
        MainActivity main = Screens.localMain();
        // Parallel arrays: the i-th menu entry must start the i-th activity class.
        int[] entries = {R.id.menu_config_SmartLink, R.id.menu_config_SoftAP, R.id.menu_config_ble};
        Class<?>[] screens = {SmartLinkConfigActivity.class, SoftApConfigStep1Activity.class,
                BlueToothConfigActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.menu_mainUI).performClick();
            View menu = main.popupWindow.getContentView();
            // In local mode the bind and unbind entries stay hidden every time the menu opens.
            assertEquals(View.GONE, menu.findViewById(R.id.menu_bind).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.menu_unbind).getVisibility());
            menu.findViewById(entries[i]).performClick();
            Screens.next(main, screens[i].asSubclass(Activity.class));
        }

        // Both Back and the menu's logout entry show a LogoutDialog, and the second must be a new
        // instance.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog && dialog.isShowing());
        main.findViewById(R.id.menu_mainUI).performClick();
        main.popupWindow.getContentView().findViewById(R.id.menu_logout).performClick();
        Dialog byMenu = ShadowDialog.getLatestDialog();
        assertTrue(byMenu != dialog && byMenu instanceof LogoutDialog && byMenu.isShowing());
        byMenu.findViewById(R.id.btn_logout_sure).performClick();
        // Advances the main looper by 500 ms, so work the confirm button posted with up to that
        // delay has run before the SDK is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Logout stops the SDK, empties its device list and finishes the activity.
        assertEquals(uSDKState.STATE_STOPPED, uSDKManager.getSingleInstance().getSDKState());
        assertTrue(uSDKDeviceManager.getSingleInstance().getDeviceList().isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void remoteListShowsSignalAccountDevicesAndBindEntries() throws Exception {
        String mobile = "13800000404";
        // Screens.cloud is called before the login screen exists. The account and its off-network
        // appliance are then created through HttpClient directly.
        Screens.cloud();
        LoginActivity login = Screens.login();
        Screens.account(login, mobile, "pwd404");
        // The account already holds the sample appliance that waits off the network.
        HttpClient.getInstance().doRequest(login, HttpClient.BIND_DEVICE_SAFE_URL, 1,
                MakeRequsetJson.buildBindDeviceContent("0007A8FACADE", "bedroom",
                        "{\"deviceId\":\"0007A8FACADE\",\"hardwareVers\":\"x_3.0.00\",\"softwareVers\":\"e_3.1.00\"}"));
        // Selects the production environment before typing the credentials and logging in.
        login.findViewById(R.id.environment_online).performClick();
        ((EditText) login.findViewById(R.id.userNameEdt)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwdEdt)).setText("pwd404");
        login.findViewById(R.id.loginBtn).performClick();
        Screens.until(() -> login.isFinishing());
        MainActivity main = Screens.next(login, MainActivity.class);
        ListView list = main.findViewById(R.id.listView_mainUI);
        // The three sample appliances plus the account's bound one make four rows.
        Screens.until(() -> list.getChildCount() == 4);

        assertEquals("远程设备列表", ((TextView) main.findViewById(R.id.title_mainUI)).getText().toString());
        // Only the row tails are checked: status, colour and signal icon, giving signal icons 4, 3
        // and 1 in row order.
        assertTrue(row(main, 0).endsWith("就绪 device_state_connected wifisingle4"));
        assertTrue(row(main, 1).endsWith("就绪 device_state_connected wifisingle3"));
        assertTrue(row(main, 2).endsWith("就绪 device_state_connected wifisingle1"));
        // The cloud-only appliance shows offline with the connect-fail colour. Its version texts
        // come from the bind payload's hardwareVers and softwareVers.
        assertEquals("设备类型：SPLIT_AIRCONDITION 网络类型：远程 MAC：0007A8FACADE " + SPLIT
                + " 模块硬件版本：x_3.0.00 模块软件版本：e_3.1.00 离线 device_state_connect_fail wifisingle0", row(main, 3));
        // Tapping the offline row only raises the not-ready toast and starts no activity.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(main.getString(R.string.device_not_ready), Screens.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Checks bind, then unbind. Each visible entry must start DeviceBindActivity with a
        // matching isBind. The default !bind makes a missing extra fail.
        for (boolean bind : new boolean[] {true, false}) {
            main.findViewById(R.id.menu_mainUI).performClick();
            View entry = main.popupWindow.getContentView().findViewById(bind ? R.id.menu_bind : R.id.menu_unbind);
            assertEquals(View.VISIBLE, entry.getVisibility());
            entry.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(DeviceBindActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(bind, intent.getBooleanExtra("isBind", !bind));
        }
    }
}

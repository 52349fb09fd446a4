/*
 * Robolectric tests of putting the waiting appliance APPLIANCE on Wi-Fi: SmartLink from the main
 * menu, the two SoftAP steps, and the Wi-Fi test screen. The phone's state is faked through
 * shadows. phoneOn sets the connected SSID, stepOne sets the scan results, and grantPermissions
 * grants location. Time moves with idle(seconds), which advances the main looper's clock, so the 5
 * s, 10 s and 60 s waits pass without real waiting. Screens are reached by clicking the main
 * screen's menu popup and building the screen from the Intent that MainActivity fired.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.SmartConfigDialog;
import com.galdarix.ubic.haigeek.hardTestTool.dialog.WifiConnectDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Putting the waiting appliance (0007A8FACADE) on Wi-Fi: SmartLink, SoftAP, and the Wi-Fi test screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigTest {

    private static final String APPLIANCE = "0007A8FACADE";

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is on this Wi-Fi network. */
    private static void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    private static void idle(int seconds) {
        // idleFor advances the looper's clock and runs every task that falls due, including
        // delayed posts, within the given seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Main screen → menu → the entry {@code item} → the screen it opens. */
    private static <T extends Activity> T menu(MainActivity main, int item, Class<T> type) {
        main.findViewById(R.id.menu_mainUI).performClick();
        // The entry lives in MainActivity's popupWindow, so it is looked up in that window's
        // content view, not in the activity.
        main.popupWindow.getContentView().findViewById(item).performClick();
        return Screens.next(main, type);
    }

    private static SmartLinkConfigActivity smartLink(MainActivity main, String pwd) {
        SmartLinkConfigActivity s = menu(main, R.id.menu_config_SmartLink, SmartLinkConfigActivity.class);
        type(s, R.id.wifipassword_et, pwd);
        s.findViewById(R.id.device2net_bt).performClick();
        return s;
    }

    private static ListView list(Activity a) {
        // Draining the looper first lets pending adapter updates land before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) a.findViewById(R.id.listView_softAP);
    }

    private static String row(ListView list, int i) {
        // The row is built through the adapter's getView rather than read from the ListView's
        // children, so it works without a layout pass.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_softAP)).getText().toString();
    }

    private static void tap(ListView list, int i) {
        // A null view is passed. The position and id alone identify the tapped row.
        list.performItemClick(null, i, i);
    }

    private static ScanResult hotspot(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The capabilities "[ESS]" carry no security flags, so the hotspot appears as an open
        // network.
        r.capabilities = "[ESS]";
        return r;
    }

    @Test
    public void smartLinkPutsTheWaitingApplianceOnThePhonesWifi() {
        phoneOn("HomeWiFi");
        SmartLinkConfigActivity s = smartLink(Screens.localMain(), "12345678");
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof SmartConfigDialog && waiting.isShowing());
        // Draining the looper delivers the configuration result, which fills in the name and
        // result texts and closes the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HomeWiFi", text(s, R.id.wifiname_et));
        assertEquals("配网成功:\n设备类型：分体空调\r\nMAC：0007A8FACADE\r\nIP：192.168.1.34\r\nuplusID："
                + "2000000000000000000000000000000000000000000000000000000000000001", text(s, R.id.tip_device2net_result_tv));
        assertFalse(waiting.isShowing());
        assertNotNull(uSDKDeviceManager.getSingleInstance().getDevice(APPLIANCE));
    }

    @Test
    public void smartLinkChecksTheNameAndWaitsSixtySecondsOrUntilStopped() {
        SmartLinkConfigActivity s = menu(Screens.localMain(), R.id.menu_config_SmartLink, SmartLinkConfigActivity.class);
        // The phone has no Wi-Fi connection here, so the name field stays empty and shows this
        // hint.
        assertEquals("WiFi未连接，请输入WiFi名称", ((EditText) s.findViewById(R.id.wifiname_et)).getHint().toString());
        s.findViewById(R.id.device2net_bt).performClick();
        assertEquals("请输入WiFi名称", Screens.toast());

        // No appliance waiting for this network: the waiting dialog stays for the 60 s timeout.
        type(s, R.id.wifiname_et, "OtherNet");
        s.findViewById(R.id.device2net_bt).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // After 59 s the dialog is still up. One more second closes it, which puts the timeout at
        // exactly 60 s.
        idle(59);
        assertTrue(waiting.isShowing());
        idle(1);
        assertFalse(waiting.isShowing());
        assertEquals("配网失败\nError id：-10003\nError code：ERR_USDK_TIMEOUT", text(s, R.id.tip_device2net_result_tv));

        // The waiting dialog's button stops it.
        s.findViewById(R.id.device2net_bt).performClick();
        // One second lets the new attempt start before its dialog's cancel button is pressed.
        idle(1);
        waiting.findViewById(R.id.btn_cancel_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isShowing());
        assertEquals("配网失败\nError id：-13007\nError code：ERR_USDK_CONFIG_CANCELLED", text(s, R.id.tip_device2net_result_tv));
    }

    @Test
    public void smartLinkInRemoteModeBindsTheJoinedApplianceToTheAccount() throws Exception {
        phoneOn("HomeWiFi");
        SmartLinkConfigActivity s = smartLink(Screens.remoteMain("13900000801", "pass801"), "12345678");
        Screens.until(() -> ShadowToast.showedToast("绑定设备成功"));
        Screens.until(() -> APPConstants.remoteDeviceIDList.contains(APPLIANCE));
        assertTrue(text(s, R.id.tip_device2net_result_tv).contains("MAC：" + APPLIANCE));
    }

    @Test
    public void smartLinkInRemoteModeTellsWhenTheBindInfoIsNotObtained() throws Exception {
        phoneOn("HomeWiFi");
        MainActivity main = Screens.remoteMain("13900000802", "pass802");
        HttpClient.token = null; // the session's token is lost: the appliance gives no bind info
        smartLink(main, "12345678");
        // Four tries, 5 s apart on the app's own thread, before it gives up.
        for (int i = 0; i < 100 && !"获取设备绑定信息失败，errid:-25003".equals(Screens.toast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }
        assertEquals("获取设备绑定信息失败，errid:-25003", Screens.toast());
    }

    /** Login → local → menu → SoftAP step 1, with the phone's scan showing these networks. */
    private static SoftApConfigStep1Activity stepOne(String... ssids) {
        List<ScanResult> scan = new ArrayList<>();
        for (String ssid : ssids) {
            scan.add(hotspot(ssid));
        }
        // The scan results are set before the screen opens, so its first search already sees them.
        shadowOf(wifi()).setScanResults(scan);
        return menu(Screens.localMain(), R.id.menu_config_SoftAP, SoftApConfigStep1Activity.class);
    }

    private static void search(Activity stepOne) {
        stepOne.findViewById(R.id.searchBtn).performClick();
        // The scan's results arrive after a delay. Five seconds of looper time let them land.
        idle(5);
    }

    @Test
    public void softApFindsTheHotspotAndPutsTheApplianceOnThePickedRouter() {
        SoftApConfigStep1Activity one = stepOne("HomeWiFi", "U-AC-FACADE", "u-box", "Ux-other");
        search(one);
        // Without the location permission, the first search only requests it. The second search
        // after the grant is the one that lists hotspots.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(one).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search(one);
        ListView hotspots = list(one);
        // Of the four networks, only "U-AC-FACADE" and "u-box" are listed. Each row shows a type
        // label before the SSID.
        assertEquals(2, hotspots.getAdapter().getCount());
        assertEquals("空调    U-AC-FACADE", row(hotspots, 0));
        assertEquals("智能家居    u-box", row(hotspots, 1));
        tap(hotspots, 0);
        // Tapping a hotspot sends the user to the system Wi-Fi settings to join it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(one).getNextStartedActivity().getAction());
        one.findViewById(R.id.nextBtn).performClick();
        SoftApConfigStep2Activity two = Screens.next(one, SoftApConfigStep2Activity.class);

        // The router list arrives after a delay. Ten seconds let it land before the list is read.
        idle(10);
        ListView routers = list(two);
        assertEquals(3, routers.getAdapter().getCount());
        assertEquals("HomeWiFi", row(routers, 0));
        assertEquals("Guest", row(routers, 1));
        assertEquals("Neighbour-5G", row(routers, 2));
        tap(routers, 0);
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof WifiConnectDialog);
        assertEquals("WIFI : HomeWiFi", ((TextView) pwd.findViewById(R.id.wifiName_dialog)).getText().toString());
        ((EditText) pwd.findViewById(R.id.pwdEdt_dialog)).setText("12345678");
        pwd.findViewById(R.id.sureBtn_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SoftAP配网成功，请将手机连回目标WiFi", Screens.toast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(two).getNextStartedActivity().getAction());
        assertNotNull(uSDKDeviceManager.getSingleInstance().getDevice(APPLIANCE));

        // No appliance is waiting any more: refreshing finds no routers.
        two.findViewById(R.id.right_btn_title).performClick();
        idle(10);
        assertEquals("获取WiFi列表失败", Screens.toast());
    }

    @Test
    public void softApNeedsAHotspotPickedAndTheRightRouterPassword() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SoftApConfigStep1Activity one = stepOne("HomeWiFi");
        one.findViewById(R.id.nextBtn).performClick();
        // Next is refused until a hotspot row has been picked.
        assertEquals("请先选择目标设备热点", Screens.toast());
        search(one);
        // A scan holding only "HomeWiFi" counts as finding no hotspot.
        assertEquals("未发现设备热点", Screens.toast());

        shadowOf(wifi()).setScanResults(Collections.singletonList(hotspot("U-AC-FACADE")));
        search(one);
        tap(list(one), 0);
        one.findViewById(R.id.nextBtn).performClick();
        SoftApConfigStep2Activity two = Screens.next(one, SoftApConfigStep2Activity.class);
        idle(10);
        tap(list(two), 0);
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.pwdEdt_dialog)).setText("wrong");
        pwd.findViewById(R.id.sureBtn_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong router password gives error -13009, and the appliance never reaches the device
        // manager.
        assertEquals("配网失败，错误码：-13009", Screens.toast());
        assertNull(uSDKDeviceManager.getSingleInstance().getDevice(APPLIANCE));
    }

    @Test
    public void softApStepOneTakesJoiningThePickedHotspotAsDoneAndDropsHotspotsNoLongerFound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SoftApConfigStep1Activity one = stepOne("U-AC-FACADE");
        search(one);
        ListView hotspots = list(one);
        tap(hotspots, 0);
        // The user joins the hotspot in the system settings and comes back.
        phoneOn("U-AC-FACADE");
        ConnectivityManager cm = (ConnectivityManager) one.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast stands in for the system reporting that the phone has joined
        // "U-AC-FACADE". Step one takes this in without any toast.
        one.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.toast());

        // The hotspot is gone: a new search finds none, and its row goes too.
        shadowOf(wifi()).setScanResults(Collections.singletonList(hotspot("HomeWiFi")));
        search(one);
        assertEquals("未发现设备热点", Screens.toast());
        // list() drains the looper first, so the search's removal of the old row has already been
        // applied.
        assertEquals(0, list(one).getChildCount());
    }

    /** The screen {@code from} has just started, kept turnable. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // Unlike Screens.started, the class is not checked. The controller is returned so that the
        // test can recreate the screen.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    @Test
    public void softApScreensTurnedWhileScanningLeaveTheOldScreensAlone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(wifi()).setScanResults(Collections.singletonList(hotspot("U-AC-FACADE")));
        MainActivity main = Screens.localMain();
        main.findViewById(R.id.menu_mainUI).performClick();
        main.popupWindow.getContentView().findViewById(R.id.menu_config_SoftAP).performClick();
        ActivityController<SoftApConfigStep1Activity> one = opened(main, SoftApConfigStep1Activity.class);
        SoftApConfigStep1Activity oldOne = one.get();
        oldOne.findViewById(R.id.searchBtn).performClick();
        // recreate builds a new activity. The old instance's adapter must stay empty once the scan
        // result arrives.
        one.recreate(); // the phone is turned before the hotspots are read
        idle(5);
        assertEquals(0, list(oldOne).getAdapter().getCount());

        search(one.get());
        tap(list(one.get()), 0);
        shadowOf(one.get()).getNextStartedActivity(); // the system Wi-Fi settings
        // The settings Intent was taken from the queue just above, so opened() below gets step
        // two's Intent.
        one.get().findViewById(R.id.nextBtn).performClick();
        ActivityController<SoftApConfigStep2Activity> two = opened(one.get(), SoftApConfigStep2Activity.class);
        SoftApConfigStep2Activity oldTwo = two.get();
        two.recreate(); // and again before the router list arrives
        idle(10);
        assertEquals(3, list(two.get()).getAdapter().getCount());
        // The three routers land only in the recreated screen. The old step-two screen keeps an
        // empty list.
        assertEquals(0, list(oldTwo).getAdapter().getCount());
    }

    @Test
    public void wifiTestJoinsTheTypedNetwork() {
        phoneOn("HomeWiFi");
        // The screen is built from an explicit Intent instead of through the menu.
        WifiTestActivity t = Robolectric.buildActivity(WifiTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WifiTestActivity.class)).setup().get();
        assertEquals("HomeWiFi", text(t, R.id.wifinameedt));
        type(t, R.id.pwdedt, "12345678");
        t.findViewById(R.id.click).performClick();
        assertEquals("执行结果：true", text(t, R.id.showText));
        // The first element of the last enabled network is its network id. Its configuration holds
        // the SSID wrapped in quotes.
        int netId = shadowOf(wifi()).getLastEnabledNetwork().first;
        assertEquals("\"HomeWiFi\"", shadowOf(wifi()).getWifiConfiguration(netId).SSID);
    }
}

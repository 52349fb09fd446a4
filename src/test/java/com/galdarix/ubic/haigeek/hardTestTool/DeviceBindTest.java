/*
 * Drives the bind and unbind screens from MainActivity's popup menu on a remote-mode session. Each
 * outcome is checked three ways: the screen's list rows, the cloud's queryList answer, and the SDK
 * device's net type or status. Rows are found by MAC, so pickAndPress relies on listed giving rows
 * in on-screen order. Asynchronous results are handed to Screens.until as conditions. The static
 * HttpClient.token and APPConstants.remoteDeviceIDList are global state that the tests read, and
 * the token is rewritten and restored.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.MakeRequsetJson;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Bind appliances to the cloud account and unbind them, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {
    /**
     * Three sample appliance ids. Before any binding, the bind screen lists them in exactly this
     * order.
     */
    private static final String PURIFIER = "0007A8C0A1E5";
    private static final String AC = "0007A8123456";
    private static final String HEATER = "0007A8B0E2C4";
    /**
     * The typeId the cloud reports for AC once it is bound, compared against cloudList's "id
     * typeId" entry.
     */
    private static final String AC_TYPE = "2000000000000000000000000000000000000000000000000000000000000001";

    /** MainActivity's menu → the bind or unbind screen. */
    private static DeviceBindActivity open(MainActivity main, int item) {
        // Two clicks: the menu button, then the entry with the given id inside the popup's content
        // view. Screens.next then gives the DeviceBindActivity that main started.
        main.findViewById(R.id.menu_mainUI).performClick();
        main.popupWindow.getContentView().findViewById(item).performClick();
        return Screens.next(main, DeviceBindActivity.class);
    }

    /** The texts of one view in each row of a list. */
    private static List<String> texts(Activity screen, int listId, int textId) {
        ListView list = screen.findViewById(listId);
        // populateItems makes the ListView build its rows from the adapter, so getChildCount and
        // getChildAt see them even though the list was never laid out.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The MAC addresses the bind / unbind screen lists. */
    private static List<String> listed(DeviceBindActivity screen) {
        // Strips the row prefix to leave a bare MAC, e.g. "MAC：0007A8123456" becomes
        // "0007A8123456". The colon is full-width, as in the row text.
        return texts(screen, R.id.listView_deviceBind, R.id.macAddressText).stream()
                .map(t -> t.replace("MAC：", "")).collect(Collectors.toList());
    }

    /** Ticks that appliance's row and presses the title's bind / unbind button. */
    private static void pickAndPress(DeviceBindActivity screen, String id) {
        ListView list = screen.findViewById(R.id.listView_deviceBind);
        // indexOf gives -1 for an id that is not listed. getChildAt(-1) returns null and the click
        // then throws, so the appliance must still be on screen.
        list.getChildAt(listed(screen).indexOf(id)).findViewById(R.id.checkBox_bind).performClick();
        screen.findViewById(R.id.right_btn_title).performClick();
    }

    /** What the cloud's queryList answers for the logged-in account: "id typeId" per device. */
    private static List<String> cloudList(Activity a) throws Exception {
        // Uses whatever token HttpClient holds at call time, so the answer is for the account that
        // is current then. For AC, an entry reads "0007A8123456 " followed by AC_TYPE.
        JSONArray devices = new JSONObject(HttpClient.getInstance()
                .doRequest(a, "/openapi/v2/device/queryList", 1, "").getBody()).getJSONArray("devices");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            list.add(d.getString("id") + " " + d.getJSONObject("typeInfo").getString("typeId"));
        }
        return list;
    }

    private static uSDKDevice sdk(String id) {
        return uSDKDeviceManager.getSingleInstance().getDevice(id);
    }

    /** Binds that appliance on the bind screen, until the account holds it and the gateway has it. */
    private static void bind(DeviceBindActivity bind, String id) {
        pickAndPress(bind, id);
        // Both must hold before returning: the app's remote id list contains the id, and the SDK
        // reports the device as reached remotely.
        Screens.until(() -> APPConstants.remoteDeviceIDList.contains(id)
                && sdk(id).getNetType() == uSDKDeviceNetTypeConst.NET_REMOTE);
    }

    @Test
    public void bindAnApplianceToTheAccount() throws Exception {
        MainActivity main = Screens.remoteMain("13500000001", "secret");
        String token = HttpClient.token;   // another account (its sign-up takes HttpClient.token) holds the purifier
        Screens.account(main, "13500000002", "other");
        // Binds the purifier to the second account, using the token its sign-up left in
        // HttpClient. Restoring the saved token next puts the session back on the first account.
        HttpClient.getInstance().doRequest(main, HttpClient.BIND_DEVICE_SAFE_URL, 1,
                MakeRequsetJson.buildBindDeviceContent(PURIFIER, PURIFIER, "deviceId=" + PURIFIER));
        HttpClient.token = token;

        DeviceBindActivity bind = open(main, R.id.menu_bind);
        assertEquals(List.of(PURIFIER, AC, HEATER), listed(bind));
        // Pressing bind with no row ticked only raises the prompt toast asking the user to pick a
        // device.
        bind.findViewById(R.id.right_btn_title).performClick();
        assertEquals("请选择要绑定的设备", Screens.toast());
        // The purifier belongs to the other account, so the cloud refuses it and the failure
        // reason appears in a toast.
        pickAndPress(bind, PURIFIER);
        Screens.until(() -> "失败原因：device is bound to another account".equals(Screens.toast()));

        bind(bind, AC);
        Screens.until(() -> "连接网关成功".equals(Screens.toast()));
        // After AC binds, the account holds exactly AC with its typeId, and the bind screen no
        // longer lists it.
        assertEquals(List.of(AC + " " + AC_TYPE), cloudList(main));
        assertEquals(List.of(PURIFIER, HEATER), listed(bind));
        bind.findViewById(R.id.right_btn_title).performClick();   // the bound appliance is no longer picked
        assertEquals("请选择要绑定的设备", Screens.toast());
        // The title's left button closes the screen with RESULT_OK. main's list then shows AC as
        // remote.
        bind.findViewById(R.id.left_btn_title).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Finds AC's position by its MAC text, so the net-type text is read from that same row.
        int row = texts(main, R.id.listView_mainUI, R.id.macAddressText).indexOf("MAC：" + AC);
        assertEquals("网络类型：远程", texts(main, R.id.listView_mainUI, R.id.deviceNetType).get(row));
    }

    @Test
    public void unbindAnApplianceFromTheAccount() throws Exception {
        // A fresh account first binds AC and the heater, so the unbind screen has two entries.
        MainActivity main = Screens.remoteMain("13400000001", "secret");
        DeviceBindActivity bind = open(main, R.id.menu_bind);
        bind(bind, AC);
        bind(bind, HEATER);
        bind.findViewById(R.id.left_btn_title).performClick();
        // Waits for AC to be ready after leaving the bind screen, before opening unbind.
        Screens.until(() -> sdk(AC).getStatus() == uSDKDeviceStatusConst.STATUS_READY);

        DeviceBindActivity unbind = open(main, R.id.menu_unbind);
        assertEquals(List.of(AC, HEATER), listed(unbind));
        unbind.findViewById(R.id.right_btn_title).performClick();
        assertEquals("请选择要解绑的设备", Screens.toast());
        // Counts the uSDK log entries already present, so the wait below only matches lines
        // written after the unbind press.
        int logged = ShadowLog.getLogsForTag("uSDK").size();
        pickAndPress(unbind, AC);
        // The SDK stand-in logs each status change: the unbound appliance is disconnected.
        Screens.until(() -> ShadowLog.getLogsForTag("uSDK").stream().skip(logged)
                .anyMatch(l -> l.msg.equals(AC + " STATUS_UNCONNECT")));
        assertTrue(ShadowToast.showedToast("解绑设备成功"));
        assertEquals(List.of(HEATER), listed(unbind));
        // Only the heater remains in the account. Its expected typeId is taken from the SDK's
        // uplus id for the heater.
        assertEquals(List.of(HEATER + " " + sdk(HEATER).getUplusId()), cloudList(main));
        // Once unbound, AC is left reachable only over the local network.
        assertEquals(uSDKDeviceNetTypeConst.NET_LOCAL, sdk(AC).getNetType());

        pickAndPress(unbind, HEATER);   // the last one: the list empties
        Screens.until(APPConstants.remoteDeviceIDList::isEmpty);
        assertEquals(List.of(), listed(unbind));
    }
}

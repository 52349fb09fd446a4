/*
 * Drives the controller screens for one command-set air purifier. A local device list opens and
 * the test waits for the appliance to become READY, then taps its row. That lands on
 * DeviceControllerActivity with single-command, group-command and alarm pages. The fields main and
 * device are set by mainWithReadyAppliance and read by every helper, so it must run first. page
 * finds each child page by class name in APPConstants, row finds a command row by the attribute
 * key in its label, and settle lets reports reach the pages before attributes are read back.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Jobs J6/J6a: a command-set appliance (typeId "1…" in stubs/usdk/appliances.json), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class CommandSetControlTest {
    /**
     * Id of the command-set appliance; tapRow matches its row against the uSDKDevice fetched for
     * this id.
     */
    private static final String ID = "0007A8C0A1E5";

    private MainActivity main;
    private uSDKDevice device;

    /** Local device list, the command-set appliance READY. */
    private void mainWithReadyAppliance() {
        main = Screens.localMain();
        // device is reassigned on each poll because the manager may not know the id yet; the wait
        // ends only when it exists and is READY.
        Screens.until(() -> {
            device = uSDKDeviceManager.getSingleInstance().getDevice(ID);
            return device != null && device.getStatus() == uSDKDeviceStatusConst.STATUS_READY;
        });
    }

    /** The description file the SDK cached for the appliance. */
    private File descriptionFile() {
        // The SDK keeps the description under the files directory in its package folder, named by
        // the device's uplusId.
        return new File(main.getFilesDir(), "com.galdarix.uhome.usdk/" + device.getUplusId());
    }

    /** Taps the appliance's row and waits for a screen or a toast. */
    private void tapRow() {
        // Toasts are counted first so that only a toast raised by this tap ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ListView list = main.findViewById(R.id.listView_mainUI);
        // Only children laid out on screen are scanned, and the match is by object identity with
        // the list's item, so the appliance row must be visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItem(i) == device) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The tap either starts a screen or fails with a toast; waiting for either keeps the
        // helper usable in the failure tests.
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
    }

    private DeviceControllerActivity open() {
        mainWithReadyAppliance();
        tapRow();
        return Screens.next(main, DeviceControllerActivity.class);
    }

    private static <T extends Activity> T page(Class<T> type) {
        // APPConstants keeps the live pages by simple name; type.cast passes null through, so a
        // page that has ended reads as null.
        return type.cast(APPConstants.getActivityByName(type.getSimpleName()));
    }

    private static View withText(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the string, ignoring case; the first match
        // wins and no match throws IndexOutOfBoundsException.
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    /** The command row of a page whose label names the attribute key. */
    private static ViewGroup row(Activity page, String key) {
        ViewGroup rows = page.findViewById(R.id.lay_command);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ArrayList<View> out = new ArrayList<>();
            // Labels read name, line break, key, as in "关机\nonOffStatus"; prefixing "\n" keeps the
            // search to the key part of the label.
            rows.getChildAt(i).findViewsWithText(out, "\n" + key, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) {
                return (ViewGroup) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void setText(ViewGroup row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    private String attr(String name) {
        // Throws NullPointerException when the appliance has no attribute by that name.
        return device.getAttributeMap().get(name).getValue();
    }

    private static void settle() {
        // Three passes through Screens.until with a condition that is already true, so whatever
        // that helper does per pass happens three times before attributes or views are read.
        for (int i = 0; i < 3; i++) {
            Screens.until(() -> true);
        }
    }

    @Test
    public void openShowsSingleGroupAndAlarmPages() {
        DeviceControllerActivity controller = open();
        ViewGroup tabs = controller.findViewById(R.id.id_indicator);
        assertEquals("单命令", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("组命令", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("告警", ((TextView) tabs.getChildAt(2)).getText().toString());
        // One row per writable attribute (the read-only pm25 has none) plus the on/off switch.
        ViewGroup rows = page(CommandSingleActivity.class).findViewById(R.id.lay_command);
        assertEquals(9, rows.getChildCount());
        assertEquals(4, ((ViewGroup) page(CommandGroupActivity.class).findViewById(R.id.groupCommandLayout)).getChildCount());
        assertEquals(1, ((ListView) page(CommandAlarmActivity.class).findViewById(R.id.lv_base)).getAdapter().getCount());
    }

    @Test
    public void singleCommandsWriteTheAppliance() {
        open();
        CommandSingleActivity single = page(CommandSingleActivity.class);
        // Standard protocol: the input row shows and sends the step index as value = index * step + min.
        ViewGroup humidity = row(single, "targetHumidity");
        // The row shows 50 while the stored attribute reads 20 below, and 65 is stored as 35,
        // which gives step 1 and minimum 30: 20 × 1 + 30 = 50.
        assertEquals("50", ((EditText) humidity.findViewById(R.id.et_values)).getText().toString());
        setText(humidity, R.id.et_values, "");
        humidity.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入要设置的值", Screens.toast());
        // 81 is above the range, so nothing is written and the attribute stays at 20.
        setText(humidity, R.id.et_values, "81");
        humidity.findViewById(R.id.btn_send).performClick();
        assertEquals("设定的值超出了范围", Screens.toast());
        settle();
        assertEquals("20", attr("targetHumidity"));
        // 65 is sent as (65 − 30) / 1 = 35.
        setText(humidity, R.id.et_values, "65");
        humidity.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("成功", Screens.toast());
        assertEquals("35", attr("targetHumidity"));
        // A decimal row sends its step index as a whole number: (20 - 16) / 0.5.
        ViewGroup temperature = row(single, "targetTemperature");
        setText(temperature, R.id.et_values, "20");
        temperature.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("8", attr("targetTemperature"));

        // Spinner position 2 is written as "2", and the timer fields 8 and 5 as "08:05",
        // zero-padded.
        ViewGroup mode = row(single, "mode");
        ((Spinner) mode.findViewById(R.id.spn_values)).setSelection(2);
        mode.findViewById(R.id.btn_send).performClick();
        ViewGroup timer = row(single, "timedTurnOn");
        setText(timer, R.id.et_time_first, "8");
        setText(timer, R.id.et_time_second, "5");
        timer.findViewById(R.id.btn_send).performClick();
        // resetFilter takes no value; the attribute is written with the key itself.
        ViewGroup reset = row(single, "resetFilter");
        reset.findViewById(R.id.btn_send).performClick();
        ViewGroup onOff = row(single, "onOffStatus");
        // The on/off row has a single child, its switch, and a click on it writes at once.
        assertEquals(1, onOff.getChildCount());
        onOff.findViewById(R.id.switch_com).performClick();
        settle();
        assertEquals("2", attr("mode"));
        assertEquals("08:05", attr("timedTurnOn"));
        assertEquals("resetFilter", attr("resetFilter"));
        assertEquals("true", attr("onOffStatus"));
        // After switching on, the label offers the opposite action, 关机 (off), above the key.
        assertEquals("关机\nonOffStatus", ((TextView) onOff.findViewById(R.id.tv_name)).getText().toString());
        onOff.findViewById(R.id.switch_com).performClick();
        settle();
        assertEquals("false", attr("onOffStatus"));
        assertEquals("成功", Screens.toast());
    }

    @Test
    public void groupCommandExecutesTheOperation() {
        open();
        CommandGroupActivity group = page(CommandGroupActivity.class);
        // Picking the operation by its label fills the page with that operation's rows, which are
        // then sent together.
        withText(group.findViewById(R.id.groupCommandLayout), "oneKeySetting").performClick();
        ((Spinner) row(group, "mode").findViewById(R.id.spn_values)).setSelection(3);
        ViewGroup timer = row(group, "timedTurnOn");
        setText(timer, R.id.et_time_first, "6");
        setText(timer, R.id.et_time_second, "45");
        row(group, "onOffStatus").findViewById(R.id.switch_com).performClick();
        ViewGroup humidity = row(group, "targetHumidity");
        setText(humidity, R.id.et_values, "");
        group.findViewById(R.id.sendBtn).performClick();
        // Each value is checked before sending, and the toast names the offending key.
        assertEquals("发送命令 targetHumidity 的值不能为空", Screens.toast());
        // 29 is below the minimum of 30 derived on the single page.
        setText(humidity, R.id.et_values, "29");
        group.findViewById(R.id.sendBtn).performClick();
        assertEquals("发送命令 targetHumidity 的值超出范围", Screens.toast());
        // 40 is sent as index 10.
        setText(humidity, R.id.et_values, "40");
        group.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("操作成功", Screens.toast());
        assertEquals("true", attr("onOffStatus"));
        assertEquals("3", attr("mode"));
        assertEquals("10", attr("targetHumidity"));
        assertEquals("06:45", attr("timedTurnOn"));
        // The single page follows the appliance's report.
        CommandSingleActivity single = page(CommandSingleActivity.class);
        // The single page shows position 3 and 40 from the appliance's report, not from its own
        // input.
        assertEquals(3, ((Spinner) row(single, "mode").findViewById(R.id.spn_values)).getSelectedItemPosition());
        assertEquals("40", ((EditText) row(single, "targetHumidity").findViewById(R.id.et_values)).getText().toString());
    }

    @Test
    public void alarmPageAddsReportedAlarms() {
        DeviceControllerActivity controller = open();
        // Switching to the alarm tab; settle lets the alarm already reported by the appliance
        // reach the list.
        withText(controller.findViewById(R.id.id_indicator), "告警").performClick();
        settle();
        ListView alarms = page(CommandAlarmActivity.class).findViewById(R.id.lv_base);
        assertEquals(1, alarms.getChildCount());
        assertTrue(((TextView) alarms.getChildAt(0)).getText().toString().startsWith("告警值：E3\n告警时间：20"));
        // Querying the alarms makes the appliance report them again: the new batch is added on top.
        CommandGroupActivity group = page(CommandGroupActivity.class);
        // getAllAlarm is chosen as the group operation and sent like any other group command.
        withText(group.findViewById(R.id.groupCommandLayout), "getAllAlarm").performClick();
        group.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals(2, alarms.getChildCount());
    }

    @Test
    public void alarmPageKeepsOutAnotherAppliancesAlarms() {
        open();
        ListView alarms = page(CommandAlarmActivity.class).findViewById(R.id.lv_base);
        // The air conditioner of the same list reports its alarms.
        uSDKDevice other = StandardDeviceControllerTest.device(StandardDeviceControllerTest.AC);
        Screens.until(() -> other.getStatus() == uSDKDeviceStatusConst.STATUS_READY);
        // execOperation is called on the other device directly, outside any screen, so it reports
        // its alarms; this page must ignore them.
        other.execOperation("getAllAlarm", null, null);
        settle();
        // Still one row, the controlled appliance's own alarm.
        assertEquals(1, alarms.getAdapter().getCount());
    }

    @Test
    public void pagesFollowOnlyTheirOwnAppliance() throws Exception {
        // A second air purifier of the same type is on the network.
        JSONObject world = new JSONObject(new String(Files.readAllBytes(new File("stubs/usdk/appliances.json").toPath()), "UTF-8"));
        JSONArray appliances = world.getJSONArray("appliances");
        // The copy is made from the first appliance's JSON text, so the twin has the same type and
        // attributes under another id.
        appliances.put(new JSONObject(appliances.getJSONObject(0).toString()).put("id", "0007A8C0A1E6"));
        File file = File.createTempFile("appliances", ".json");
        Files.write(file.toPath(), world.toString().getBytes("UTF-8"));
        // Set before the login screen is built, since the local device list is expected to come
        // from this file.
        System.setProperty("usdk.appliances", file.getPath());
        // main is built here instead of by mainWithReadyAppliance, so device is fetched by hand
        // below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.local).performClick();
        main = Screens.next(login, MainActivity.class);
        uSDKDevice twin = StandardDeviceControllerTest.device("0007A8C0A1E6");
        Screens.until(() -> twin.getStatus() == uSDKDeviceStatusConst.STATUS_READY);
        device = uSDKDeviceManager.getSingleInstance().getDevice(ID);
        tapRow();
        Screens.next(main, DeviceControllerActivity.class);
        CommandGroupActivity group = page(CommandGroupActivity.class);
        withText(group.findViewById(R.id.groupCommandLayout), "oneKeySetting").performClick();
        // The twin reports mode 3; both pages of the controlled appliance must keep position 0.
        twin.writeAttribute("mode", "3", null);
        settle();
        assertEquals(0, ((Spinner) row(page(CommandSingleActivity.class), "mode").findViewById(R.id.spn_values)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) row(group, "mode").findViewById(R.id.spn_values)).getSelectedItemPosition());
    }

    @Test
    public void timeoutDialogRefusesATooLargeValue() {
        open();
        CommandSingleActivity single = page(CommandSingleActivity.class);
        shadowOf(single).clickMenuItem(R.id.set_timeout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_timeout)).setText("99999999999");
        // 99999999999 has eleven digits, more than Integer.MAX_VALUE; the refusal leaves the
        // dialog open, while 20 is accepted and closes it.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("设定的值超出了范围", Screens.toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_timeout)).setText("20");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingTheControllerEndsItsPages() {
        mainWithReadyAppliance();
        tapRow();
        // Screens.started returns the ActivityController so the test can drive back on it.
        ActivityController<DeviceControllerActivity> controller = Screens.started(main, DeviceControllerActivity.class);
        CommandSingleActivity single = page(CommandSingleActivity.class);
        Screens.back(controller);
        // Going back from the controller destroys its pages and removes them from APPConstants, so
        // page returns null.
        assertTrue(single.isDestroyed());
        assertNull(page(CommandSingleActivity.class));
        assertNull(page(CommandAlarmActivity.class));
    }

    @Test
    public void attributeScreenListsAndSearchesAttributes() {
        mainWithReadyAppliance();
        Intent intent = new Intent(main, DeviceAttrActivity.class);
        intent.putExtra("deviceId_intent", ID);
        // The command set is built by MainActivity's own parsing, as the device list would pass
        // it.
        intent.putExtra("data_intent_cmdset", main.parseJson2CmdSet(main.getDeviceCmdSetString(device)));
        DeviceAttrActivity attrs = Robolectric.buildActivity(DeviceAttrActivity.class, intent).setup().get();
        settle();
        ListView list = attrs.findViewById(R.id.lv_base);
        // Humidity reads 50 here: the stored 20 converted as on the single page.
        assertEquals("targetHumidity(设置湿度):50", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("mode(模式设置):0", ((TextView) list.getChildAt(1)).getText().toString());
        // A write straight through the SDK device updates the row after settle, with no screen
        // action.
        device.writeAttribute("mode", "2", null);
        settle();
        assertEquals("mode(模式设置):2", ((TextView) list.getChildAt(1)).getText().toString());
        ((EditText) attrs.findViewById(R.id.searchEdt)).setText("timedTurnOn");
        // An exact key shows the matching row in brackets; an unknown key shows the not-found
        // text.
        attrs.findViewById(R.id.searchBtn).performClick();
        TextView result = attrs.findViewById(R.id.searchResult);
        assertEquals("搜索结果：[timedTurnOn(定时开机):07:30]", result.getText().toString());
        ((EditText) attrs.findViewById(R.id.searchEdt)).setText("noSuchAttr");
        attrs.findViewById(R.id.searchBtn).performClick();
        assertEquals("未找到该属性", result.getText().toString());
    }

    @Test
    public void descriptionFileMissingUnparsableOrWithoutOperations() throws Exception {
        mainWithReadyAppliance();
        File file = descriptionFile();
        // Without the cached description, the tap raises two toasts, file missing and then UI
        // build failed, and no screen starts.
        assertTrue(file.delete());
        tapRow();
        Screens.until(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.config_file_not_find)));
        assertEquals(main.getString(R.string.make_ui_failed), Screens.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Truncated JSON adds only the build-failure toast, the third so far.
        Files.write(file.toPath(), "{\"attributes\":[{\"key\":".getBytes("UTF-8"));
        tapRow();
        Screens.until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(main.getString(R.string.make_ui_failed), Screens.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A well-formed file with no operations opens the controller, but the group page has
        // nothing to send.
        Files.write(file.toPath(), "{\"attributes\":[],\"exclusiveAttrs\":[],\"operations\":[]}".getBytes("UTF-8"));
        tapRow();
        Screens.next(main, DeviceControllerActivity.class);
        page(CommandGroupActivity.class).findViewById(R.id.sendBtn).performClick();
        assertEquals("没有组命令可以发送", Screens.toast());
    }
}

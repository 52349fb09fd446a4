/*
 * Robolectric tests of the standard controller for the sample air conditioner AC, opened from the
 * local list. tapRow and opened wait for the appliance, tap its row and build the controller. page
 * switches a tab and finds the page activity hosted in the ViewPager. row, type and send work
 * inside one property row. attr reads the value back from the SDK's device manager singleton to
 * confirm writes. Each test starts the cloud server first, because the controller's description is
 * fetched from it.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

/** Jobs J6 and J6b: a READY standard row in the local list opens its controller and operates it. */
@RunWith(RobolectricTestRunner.class)
public class StandardDeviceControllerTest {
    static final String AC = "0007A8123456";

    /** Taps the appliance's row in the device list once it is READY. */
    static void tapRow(MainActivity main, String id) {
        ListView list = main.findViewById(R.id.listView_mainUI);
        // The wait polls the SDK's device manager rather than the list. It stops once the
        // appliance exists and is READY, or fails after until()'s timeout.
        Screens.until(() -> device(id) != null && device(id).getStatus() == uSDKDeviceStatusConst.STATUS_READY);
        // populateItems gives the ListView child views without a layout pass. Without it,
        // getChildAt(i) would return null.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (((uSDKDevice) list.getItemAtPosition(i)).getDeviceId().equals(id)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    static uSDKDevice device(String id) {
        return uSDKDeviceManager.getSingleInstance().getDevice(id);
    }

    static String attr(String id, String name) {
        // A name missing from the attribute map ends in a NullPointerException, not in null.
        return device(id).getAttributeMap().get(name).getValue();
    }

    /** Local list → tap the air conditioner → its controller, once the description is loaded. */
    static StandardDeviceControllerActivity open() throws Exception {
        Screens.cloud();
        return opened(Screens.localMain());
    }

    static StandardDeviceControllerActivity opened(MainActivity main) {
        tapRow(main, AC);
        // peek leaves the Intent in the queue. The controller starts only after the description
        // has arrived, and Screens.next then takes that Intent.
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Screens.next(main, StandardDeviceControllerActivity.class);
    }

    /** Taps the view under root that shows this text (a tab, an operation). */
    static void tap(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        // A condition that is already true makes until() drain the main looper once, so work
        // posted by the click has run before the method returns.
        Screens.until(() -> true);
    }

    /** Taps the controller's tab and returns the page it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T page(Activity controller, String tab, Class<T> type) {
        tap(controller.findViewById(R.id.id_indicator), tab);
        ViewPager pager = controller.findViewById(R.id.id_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child holds a page's window. The context of its content view is the page
            // activity, which is what the type check matches.
            Object page = pager.getChildAt(i).findViewById(android.R.id.content).getContext();
            if (type.isInstance(page)) {
                return (T) page;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * Collects the root and all its descendants depth-first, root first.
     */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The property row whose title starts with this name. */
    static View row(Activity page, String name) {
        ViewGroup rows = page.findViewById(R.id.lay_command);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            // The title is the name, a line break, then more text. Matching "name\n" keeps
            // "timerOn" from matching the "timerOnTime" row.
            if (((TextView) r.findViewById(R.id.tv_key)).getText().toString().startsWith(name + "\n")) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(View row, int id, String s) {
        ((EditText) row.findViewById(id)).setText(s);
    }

    static void send(View row, int button) {
        row.findViewById(button).performClick();
        Screens.until(() -> true);
    }

    @Test
    public void rowOpensControllerWithDownloadedOrCachedDescription() throws Exception {
        StandardDeviceControllerActivity c = open();
        StandardSingleCmdActivity single = page(c, "单命令", StandardSingleCmdActivity.class);
        // These values come from the sample appliance's attributes as shown in the single-command
        // rows.
        assertEquals("26", text(row(single, "targetTemperature"), R.id.et_values));
        assertEquals("off", ((TextView) ((Spinner) row(single, "onOffStatus").findViewById(R.id.spn_values))
                .getSelectedView()).getText().toString());
        assertEquals("07", text(row(single, "timerOnTime"), R.id.et_time_first));
        assertEquals("2025", text(row(single, "filterChangeDate"), R.id.et_time_first));
        assertEquals(View.INVISIBLE, row(single, "windSpeed").findViewById(R.id.btn_send).getVisibility());

        // Without the cloud the copy kept by its Version opens the controller again.
        CloudServer.stop();
        // The cloud server is down, so this second opening can succeed only from the description
        // kept after the first one.
        opened(Screens.localMain());
    }

    @Test
    public void noDescriptionForTheTypeIdShowsToast() throws Exception {
        // An empty temporary folder means the server has no description for any type. The property
        // is cleared right after start so later tests get the default files.
        System.setProperty("cloud.files", Files.createTempDirectory("none").toString());
        try {
            Screens.cloud();
        } finally {
            System.clearProperty("cloud.files");
        }
        MainActivity main = Screens.localMain();
        tapRow(main, AC);
        // The final failure toast is awaited first. showedToast then checks that the earlier toast
        // about the missing download address was also shown.
        Screens.until(() -> "生成设备界面失败".equals(Screens.toast()));
        assertTrue(ShadowToast.showedToast("设备界面描述文件下载地址为空，请联系海极网同事"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void singleCommandsWriteAttributes() throws Exception {
        StandardSingleCmdActivity single = page(open(), "单命令", StandardSingleCmdActivity.class);
        View mode = row(single, "operationMode");
        ((Spinner) mode.findViewById(R.id.spn_values)).setSelection(1);
        Screens.until(() -> true);
        send(mode, R.id.btn_send);
        assertEquals("1", attr(AC, "operationMode"));
        assertEquals("操作成功", Screens.toast());
        View temp = row(single, "targetTemperature");
        type(temp, R.id.et_values, "20");
        send(temp, R.id.btn_send);
        assertEquals("20", attr(AC, "targetTemperature"));
        View timer = row(single, "timerOffTime");
        type(timer, R.id.et_time_first, "6");
        type(timer, R.id.et_time_second, "5");
        type(timer, R.id.et_time_third, "0");
        send(timer, R.id.btn_send);
        // The three time fields 6, 5 and 0 are sent zero-padded as "06:05:00".
        assertEquals("06:05:00", attr(AC, "timerOffTime"));
    }

    @Test
    public void singleCommandChecksValueAndAppliance() throws Exception {
        StandardSingleCmdActivity single = page(open(), "单命令", StandardSingleCmdActivity.class);
        View label = row(single, "deviceLabel");
        // An empty value only raises a toast. The next assert shows the attribute keeps its old
        // value.
        type(label, R.id.et_values, "");
        send(label, R.id.btn_send);
        assertEquals("请输入属性值", Screens.toast());
        assertEquals("living room", attr(AC, "deviceLabel"));

        device(AC).disconnect(null);
        // One posted task is run, enough for the disconnect to reach the device's state before the
        // next send.
        shadowOf(Looper.getMainLooper()).runOneTask();
        type(label, R.id.et_values, "hall");
        // No looper pump follows, so the not-ready toast must come from the click itself.
        label.findViewById(R.id.btn_send).performClick();
        assertEquals("设备未连接或未就绪", Screens.toast());
    }

    @Test
    public void groupCommandExecutesOperation() throws Exception {
        StandardDeviceControllerActivity c = open();
        StandardGroupCmdActivity group = page(c, "组命令", StandardGroupCmdActivity.class);
        tap(group.findViewById(R.id.groupCommandLayout), "setTimerGroup");
        type(row(group, "timerOnTime"), R.id.et_time_first, "8");
        type(row(group, "timerOnTime"), R.id.et_time_second, "15");
        group.findViewById(R.id.sendBtn).performClick();
        Screens.until(() -> Screens.toast() != null);
        assertEquals("setTimerGroup命令返回结果:0", Screens.toast());
        // The operation sets both timers. timerOffTime was not typed, yet it changes to 23:00:00.
        assertEquals("08:15", attr(AC, "timerOnTime"));
        assertEquals("23:00:00", attr(AC, "timerOffTime"));
        // Coming back to the single-command tab shows the value the group command wrote.
        assertEquals("08", text(row(page(c, "单命令", StandardSingleCmdActivity.class), "timerOnTime"), R.id.et_time_first));
    }

    @Test
    public void alarmPageShowsDescriptionOfAlarm() throws Exception {
        StandardDeviceControllerActivity c = open();
        NotEPPDeviceAlarmActivity alarms = page(c, "告警", NotEPPDeviceAlarmActivity.class);
        ListView list = alarms.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        StandardGroupCmdActivity group = page(c, "组命令", StandardGroupCmdActivity.class);
        tap(group.findViewById(R.id.groupCommandLayout), "getAllAlarm");
        group.findViewById(R.id.sendBtn).performClick();
        // The page starts with one alarm. getAllAlarm adds a second one, which is awaited before
        // the row is read.
        Screens.until(() -> list.getCount() == 2);
        shadowOf(list).populateItems();
        String row = ((TextView) list.getChildAt(1)).getText().toString();
        assertTrue(row, row.startsWith("告警值：1   indoor temperature sensor fault\n告警时间：20"));
    }

    @Test
    public void leavingTheControllerEndsItsPages() throws Exception {
        Screens.cloud();
        MainActivity main = Screens.localMain();
        tapRow(main, AC);
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<StandardDeviceControllerActivity> c = Screens.started(main, StandardDeviceControllerActivity.class);
        StandardSingleCmdActivity single = page(c.get(), "单命令", StandardSingleCmdActivity.class);
        Screens.back(c);
        assertTrue(single.isDestroyed());
        // Leaving the controller also drops the group page from APPConstants' registry of live
        // activities.
        assertNull(APPConstants.getActivityByName("StandardGroupCmdActivity"));
    }

    @Test
    public void cachedDescriptionIsUsedWhenTheDownloadHasNoVersion() throws Exception {
        open();
        String name = device(AC).getUplusId() + ".json";
        String file = new String(Files.readAllBytes(Paths.get(CloudServer.DEFAULT_FILES_DIR, name)), "UTF-8");
        Path dir = Files.createTempDirectory("noversion");
        // Removing the Version line gives a downloaded copy without a version. A second server on
        // a free port serves it, and only the proxy port is switched to it.
        Files.write(dir.resolve(name), file.replace("\"Version\": \"1.0\",", "").getBytes("UTF-8"));
        System.setProperty("http.proxyPort", String.valueOf(CloudServer.start(0, dir)));
        // This opening succeeds only if the controller falls back to the copy cached by the first
        // open().
        opened(Screens.localMain());
    }
}

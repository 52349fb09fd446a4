/*
 * Drives the raw-attribute controller for the water heater, reusing StandardDeviceControllerTest's
 * static helpers. Those helpers open a page by its tab title, type into fields, press buttons and
 * read device attributes. controller() first brings up the local list with Screens.localMain and
 * waits until the heater is ready. It then builds the activity with the heater id in the
 * deviceId_intent extra and runs setup. Each test enters a page through the controller and checks
 * values both on screen and in the device's attributes.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static com.galdarix.ubic.haigeek.hardTestTool.StandardDeviceControllerTest.attr;
import static com.galdarix.ubic.haigeek.hardTestTool.StandardDeviceControllerTest.device;
import static com.galdarix.ubic.haigeek.hardTestTool.StandardDeviceControllerTest.page;
import static com.galdarix.ubic.haigeek.hardTestTool.StandardDeviceControllerTest.send;
import static com.galdarix.ubic.haigeek.hardTestTool.StandardDeviceControllerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job J6c: the raw-attribute controller, entered by its intent, on the water heater of the local list. */
@RunWith(RobolectricTestRunner.class)
public class NotEPPDeviceControllerTest {
    /**
     * The sample water heater's MAC, used as the device id in the intent and in attribute reads.
     */
    static final String HEATER = "0007A8B0E2C4";

    /**
     * Returns only the activity. The back-navigation test uses controller() directly because it
     * needs the ActivityController.
     */
    static NotEPPDeviceControllerActivity open() {
        return controller().get();
    }

    static ActivityController<NotEPPDeviceControllerActivity> controller() {
        Screens.localMain();
        // The heater must be ready before the controller is created with its id.
        Screens.until(() -> device(HEATER).getStatus() == uSDKDeviceStatusConst.STATUS_READY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotEPPDeviceControllerActivity.class)
                .putExtra("deviceId_intent", HEATER);
        return Robolectric.buildActivity(NotEPPDeviceControllerActivity.class, intent).setup();
    }

    @Test
    public void leavingTheControllerEndsItsPages() {
        ActivityController<NotEPPDeviceControllerActivity> c = controller();
        NotEPPDeviceAttrActivity attrs = page(c.get(), "属性", NotEPPDeviceAttrActivity.class);
        // Going back from the controller must destroy the attribute page. It must also remove the
        // page from APPConstants' activity registry.
        Screens.back(c);
        assertTrue(attrs.isDestroyed());
        assertNull(APPConstants.getActivityByName("NotEPPDeviceAttrActivity"));
    }

    @Test
    public void singleCommandAndAttributeList() {
        NotEPPDeviceControllerActivity c = open();
        NotEPPCommandSingleActivity single = page(c, "单命令", NotEPPCommandSingleActivity.class);
        ViewGroup rows = single.findViewById(R.id.lay_command);
        assertEquals(3, rows.getChildCount());
        View row = rows.getChildAt(0);
        // Scans every row for the one named waterTemperature. If none matches, row stays on the
        // first child.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.attrNameText);
            row = name.getText().toString().equals("waterTemperature") ? rows.getChildAt(i) : row;
        }
        // The heater starts at 55. An empty value is refused with a prompt toast, while 60 is sent
        // and then read back from the device.
        assertEquals("55", ((TextView) row.findViewById(R.id.attrValeueEdt)).getText().toString());
        type(row, R.id.attrValeueEdt, "");
        send(row, R.id.sendBtn_notEPP_item);
        assertEquals("请输入属性值", Screens.toast());
        type(row, R.id.attrValeueEdt, "60");
        send(row, R.id.sendBtn_notEPP_item);
        assertEquals("操作成功", Screens.toast());
        assertEquals("60", attr(HEATER, "waterTemperature"));

        // The attribute page's search shows the found pair as "waterTemperature：60". An unknown
        // name gives the not-found text.
        View attrs = page(c, "属性", NotEPPDeviceAttrActivity.class).getWindow().getDecorView();
        type(attrs, R.id.searchEdt, "waterTemperature");
        send(attrs, R.id.searchBtn);
        assertEquals("搜索结果：[waterTemperature：60]",
                ((TextView) attrs.findViewById(R.id.searchResult)).getText().toString());
        type(attrs, R.id.searchEdt, "pressure");
        send(attrs, R.id.searchBtn);
        assertEquals("未找到该属性", ((TextView) attrs.findViewById(R.id.searchResult)).getText().toString());
    }

    @Test
    public void freeFormGroupCommandAndItsChecks() {
        NotEPPCommandGroupActivity group = page(open(), "组命令", NotEPPCommandGroupActivity.class);
        View root = group.getWindow().getDecorView();
        // The checks run in order: an empty group name is refused first, then a name without a
        // complete attribute name and value pair.
        send(root, R.id.sendBtn);
        assertEquals("请输入组命令名称", Screens.toast());
        type(root, R.id.groupNameEdt, "setHeating");
        type(root, R.id.attrNameEdt, "heatingMode");
        send(root, R.id.sendBtn);
        assertEquals("请至少输入一组属性名和属性值", Screens.toast());

        type(root, R.id.attrValueEdt, "fast");
        // addImg adds a row to lay_command, and that row's fields take a second pair. Sending then
        // applies both heatingMode=fast and waterTemperature=48.
        send(root, R.id.addImg);
        View added = ((ViewGroup) group.findViewById(R.id.lay_command)).getChildAt(0);
        type(added, R.id.attrNameEdt, "waterTemperature");
        type(added, R.id.attrValueEdt, "48");
        send(root, R.id.sendBtn);
        assertEquals("操作成功", Screens.toast());
        assertEquals("fast", attr(HEATER, "heatingMode"));
        assertEquals("48", attr(HEATER, "waterTemperature"));
    }
}

/*
 * Exercises the login screen's cloud account flows against CloudServer: choosing an environment
 * and keeping it across starts, a custom AppKey, login, registration and password reset by SMS
 * code, and logout. Helpers type into fields, click and idle the main looper, wait for the toast
 * of an asynchronous reply, find a showing DNSDialog, and call the login endpoint directly to see
 * what the server now accepts. Statics such as HttpClient.baseUrl, HttpClient.token and
 * APPConstants.APP_KEY carry state between screens; the tests set or clear them to prove what a
 * fresh start restores.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.DNSDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.MakeRequsetJson;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;

/** Cloud account jobs: environments, custom app key, log in, register, reset password, log out. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread, so toasts and dialogs are in
        // place for the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    /** Clicks, then waits for the cloud's reply to show the toast. */
    private static void clickUntilToast(Activity a, int id, String toast) {
        click(a, id);
        // The cloud's reply arrives after the click returns, so the expected toast is polled for
        // rather than asserted at once.
        Screens.until(() -> toast.equals(Screens.toast()));
    }

    private static DNSDialog dnsShown() {
        // Dismissed dialogs in the shown list are skipped; null means no DNSDialog is open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DNSDialog && d.isShowing()) {
                return (DNSDialog) d;
            }
        }
        return null;
    }

    /** What the cloud answers to a log-in with this password. */
    private static String cloudLogin(Activity a, String mobile, String pwd) throws Exception {
        // Goes straight to the login endpoint with the built login body, bypassing the screen, and
        // keeps only the retCode.
        return HttpClient.getInstance().doRequest(a, "/openapi/v2/user/login", 1,
                MakeRequsetJson.buildLoginContent(mobile, pwd)).retCode;
    }

    @Test
    public void environmentIsKeptAcrossStartsAndDevelopAsksForDnsUntilSaved() {
        LoginActivity login = Screens.login();
        // Develop switches both the base URL and the AppKey and opens the DNS dialog.
        click(login, R.id.environment_develop);
        assertEquals(HttpClient.testUrl, HttpClient.baseUrl);
        assertEquals(APPConstants.APP_KEY_DEVELOP, APPConstants.APP_KEY);
        // Confirming without the saved box ticked makes the dialog appear again on the next start.
        dnsShown().findViewById(R.id.btn_dns_sure).performClick();

        login = Screens.login();
        assertTrue(checked(login, R.id.environment_develop));
        DNSDialog dns = dnsShown();
        ((CheckBox) dns.findViewById(R.id.cb_dns_saved)).setChecked(true);
        // With the saved box ticked, the third start opens no DNS dialog while develop stays
        // chosen.
        dns.findViewById(R.id.btn_dns_sure).performClick();

        login = Screens.login();
        assertTrue(checked(login, R.id.environment_develop));
        assertNull(dnsShown());
        click(login, R.id.environment_online);
        assertEquals(HttpClient.onLineUrl, HttpClient.baseUrl);

        // The static URL is set back to test by hand, so the next start proves that online is
        // restored from storage and not left over in memory.
        HttpClient.baseUrl = HttpClient.testUrl;
        login = Screens.login();
        assertTrue(checked(login, R.id.environment_online));
        assertEquals(HttpClient.onLineUrl, HttpClient.baseUrl);
        assertEquals(APPConstants.APP_KEY_ONLINE, APPConstants.APP_KEY);

        // Custom left unsaved (返回): the environment restored at start is checked and in force again.
        click(login, R.id.environment_custom);
        EnvCustomActivity env = Screens.next(login, EnvCustomActivity.class);
        click(env, R.id.left_btn_title);
        // The test drives both activities itself, so the result EnvCustomActivity finished with is
        // handed to the login screen by hand.
        shadowOf(login).receiveResult(env.getIntent(), shadowOf(env).getResultCode(),
                shadowOf(env).getResultIntent());
        assertTrue(checked(login, R.id.environment_online));
        assertEquals(APPConstants.APP_KEY_ONLINE, APPConstants.APP_KEY);
    }

    @Test
    public void customEnvironmentIsSavedAndRestored() {
        // 32 characters; substring(1) gives the 31-character key refused below.
        String key = "0123456789abcdef0123456789abcdef";
        LoginActivity login = Screens.login();
        click(login, R.id.environment_custom);
        // Choosing custom with no key yet shows the AppKey prompt and opens EnvCustomActivity.
        assertEquals("请输入AppKey", Screens.toast());
        EnvCustomActivity env = Screens.next(login, EnvCustomActivity.class);
        type(env, R.id.input_env_name, "lab");
        type(env, R.id.input_apppkey_for_env, key.substring(1));
        click(env, R.id.sureBtn_dialog);
        assertEquals("AppKey长度应为32位", Screens.toast());
        type(env, R.id.input_apppkey_for_env, key);
        click(env, R.id.sureBtn_dialog);
        assertTrue(env.isFinishing());
        assertEquals(100, shadowOf(env).getResultCode());   // "saved", for the login screen
        assertEquals(key, APPConstants.APP_KEY);

        // The static key is cleared so the next assertion shows that it comes back from storage at
        // start.
        APPConstants.APP_KEY = "";
        login = Screens.login();
        assertTrue(checked(login, R.id.environment_custom));
        assertEquals(key, APPConstants.APP_KEY);
        // A custom environment keeps the online base URL; only the AppKey is custom.
        assertEquals(HttpClient.onLineUrl, HttpClient.baseUrl);
        click(login, R.id.environment_custom);
        env = Screens.next(login, EnvCustomActivity.class);
        assertEquals("lab", ((TextView) env.findViewById(R.id.input_env_name)).getText().toString());
        assertEquals(key, ((TextView) env.findViewById(R.id.input_apppkey_for_env)).getText().toString());
    }

    @Test
    public void logInOpensTheRemoteListConnectedToTheGateway() throws Exception {
        Screens.cloud();
        LoginActivity login = Screens.login();
        Screens.account(login, "13800000001", "secret");
        click(login, R.id.environment_online);
        // Ten digits: refused on the phone before any request, so the toast is checked without
        // waiting.
        type(login, R.id.userNameEdt, "1380000000");
        type(login, R.id.pwdEdt, "secret");
        click(login, R.id.loginBtn);
        assertEquals("手机号格式不正确", Screens.toast());
        type(login, R.id.userNameEdt, "13800000001");
        type(login, R.id.pwdEdt, "wrong");
        // A wrong password reaches the cloud, and the cloud's reason is shown after the failure
        // text.
        clickUntilToast(login, R.id.loginBtn, "登录失败，请重试 wrong password");
        type(login, R.id.pwdEdt, "secret");
        click(login, R.id.loginBtn);
        // A successful login finishes the login screen and opens MainActivity in remote mode.
        Screens.until(login::isFinishing);

        MainActivity main = Screens.next(login, MainActivity.class);
        Screens.until(() -> "连接网关成功".equals(Screens.toast()));
        assertEquals("远程设备列表", ((TextView) main.findViewById(R.id.title_mainUI)).getText().toString());
        assertTrue(APPConstants.isRemote);
    }

    /**
     * The register and reset screens share their form: a 10-digit mobile, then a code by SMS (countdown on
     * the button), mismatched passwords, a wrong code (refused by the cloud), then the right code.
     */
    private static void fillCodeForm(Activity a, String mobile, String pwd, String refused, String done) {
        // Dropping the first digit leaves ten, which the screen refuses locally.
        type(a, R.id.mobile_edt, mobile.substring(1));
        click(a, R.id.getActiveCode_Btn);
        assertEquals("手机号格式不正确", Screens.toast());
        type(a, R.id.mobile_edt, mobile);
        clickUntilToast(a, R.id.getActiveCode_Btn, "验证码已发送");
        // The countdown's first tick comes from its own thread.
        Screens.until(() -> ((TextView) a.findViewById(R.id.getActiveCode_Btn)).getText().toString().endsWith("秒后重新获取"));

        // The code the cloud last issued for this mobile; code + "0" makes a wrong one.
        String code = CloudServer.lastCode(mobile);
        type(a, R.id.activeCode_edt, code + "0");
        type(a, R.id.pwd_edt, pwd);
        type(a, R.id.pwd_second_edt, pwd + "2");
        // The mismatch is caught before anything is sent, even though the code is also wrong.
        click(a, R.id.submit_Btn);
        assertEquals("两次输入的密码不一致", Screens.toast());
        type(a, R.id.pwd_second_edt, pwd);
        clickUntilToast(a, R.id.submit_Btn, refused);
        type(a, R.id.activeCode_edt, code);
        clickUntilToast(a, R.id.submit_Btn, done);
    }

    @Test
    public void registerWithTheActivationCode() throws Exception {
        Screens.cloud();
        LoginActivity login = Screens.login();
        click(login, R.id.regist_new_user);
        RegistUserActivity reg = Screens.next(login, RegistUserActivity.class);
        fillCodeForm(reg, "13900000001", "secret", "参数错误：activation code wrong or expired", "注册成功");
        reg.counting = false;
        // The new account logs in with "00000", the success code these tests expect.
        assertEquals("00000", cloudLogin(reg, "13900000001", "secret"));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        Screens.cloud();
        LoginActivity login = Screens.login();
        Screens.account(login, "13700000001", "old");
        click(login, R.id.forget_passWord);
        FindPasswordActivity find = Screens.next(login, FindPasswordActivity.class);
        fillCodeForm(find, "13700000001", "new", "修改密码失败：reset code wrong or expired", "修改密码成功");
        find.counting = false;
        assertEquals("00000", cloudLogin(find, "13700000001", "new"));
        // After the reset the old password is refused with a different code.
        assertEquals("C00006", cloudLogin(find, "13700000001", "old"));
    }

    @Test
    public void logOutEndsTheSessionAndClearsLocalData() throws Exception {
        MainActivity main = Screens.remoteMain("13600000001", "secret");
        String token = HttpClient.token;
        assertNotNull(token);
        click(main, R.id.menu_mainUI);
        // The logout entry is reached through main.popupWindow, then confirmed in the logout
        // dialog.
        main.popupWindow.getContentView().findViewById(R.id.menu_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_sure).performClick();
        Screens.until(main::isFinishing);
        assertNull(HttpClient.token);
        assertFalse(APPConstants.isRemote);

        // The ended session's token is put back for one request, to show the cloud itself rejects
        // it and not only that the phone forgot it.
        HttpClient.token = token;
        String retCode = HttpClient.getInstance().doRequest(main, "/openapi/v2/device/queryList", 1, "").retCode;
        // Cleared before the assertion, so a failure leaves no token behind for later tests.
        HttpClient.token = null;
        assertEquals("C00002", retCode);
    }
}

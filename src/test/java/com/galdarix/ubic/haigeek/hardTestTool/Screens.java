/*
 * Shared steps for the Robolectric tests. login() builds the launcher screen, and localMain or
 * remoteMain click through to the device list. next and started take the Intent the previous
 * screen fired and build that screen from it. until pumps the main looper and sleeps between
 * checks, because replies arrive on worker threads. cloud() must run before any request, so that
 * the proxy properties already point at the local server. remoteMain shows the order this needs:
 * server, login screen, account, then the login click.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.https.MakeRequsetJson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** Steps the tests share: start the app as the launcher does, follow the screens it opens, wait for replies. */
final class Screens {

    private Screens() {
    }

    /** The launcher screen, with the SDK stand-in simulating the sample appliances. */
    static LoginActivity login() {
        // The property is set before buildActivity, so it is already in place while setup() runs
        // the screen's lifecycle.
        System.setProperty("usdk.appliances", "stubs/usdk/appliances.json");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Opens the screen that {@code from} has just started, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** As next, but hands back the screen's controller, so that a test can leave the screen. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // Robolectric removes the Intent from the queue when it is read. A second call gives the
        // next started screen, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // A wrong screen fails here by class name, instead of failing later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Leaves the screen as Back does: it finishes, pauses, stops and is destroyed. */
    static void back(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        // onBackPressed only finishes the activity. The controller has to drive the remaining
        // lifecycle steps itself.
        screen.pause().stop().destroy();
    }

    /** Login screen → "local" → the local device list. */
    static MainActivity localMain() {
        LoginActivity login = login();
        login.findViewById(R.id.local).performClick();
        return next(login, MainActivity.class);
    }

    /** Runs the main looper until the condition holds (replies come from worker threads). */
    static void until(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep give about 10 s before the test fails. The condition is
        // checked after each drain, so until(() -> true) just runs the looper once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the cloud stand-in and points the JVM's HTTP proxy at it. */
    static void cloud() throws Exception {
        int port = CloudServer.start();
        // Plain-HTTP requests that use the JVM's default proxy settings now go to the local server
        // on the port it returned.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Registers an account on the cloud stand-in, as the register screen's requests do. */
    static void account(Activity context, String mobile, String pwd) throws Exception {
        HttpClient.getInstance().doRequest(context, "/openapi/v2/user/applyActivationCode", 1,
                MakeRequsetJson.buildApplyActivationCodeContent(mobile));
        HttpClient.getInstance().doRequest(context, "/openapi/v2/user/registerAndlogin", 1,
                MakeRequsetJson.buildRegisterAndloginContent(mobile, pwd, CloudServer.lastCode(mobile)));
    }

    /** Login screen, online environment, a new account logged in → the remote device list. */
    static MainActivity remoteMain(String mobile, String pwd) throws Exception {
        cloud();
        LoginActivity login = login();
        account(login, mobile, pwd);
        login.findViewById(R.id.environment_online).performClick();
        ((EditText) login.findViewById(R.id.userNameEdt)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwdEdt)).setText(pwd);
        login.findViewById(R.id.loginBtn).performClick();
        // Login is answered on a worker thread. The screen finishes only after it has started
        // MainActivity, so next() can find that Intent.
        until(() -> login.isFinishing());
        return next(login, MainActivity.class);
    }
}

/*
 * Builds LoginActivity through its full lifecycle and checks that the form has both input fields.
 * It also checks the labels of the three environment radios and the two buttons. Last, it checks
 * that the SDK singleton already reports started.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsLoginFormAndStartsSdk() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.userNameEdt) instanceof EditText);
        assertTrue(activity.findViewById(R.id.pwdEdt) instanceof EditText);
        assertEquals("开发环境", ((RadioButton) activity.findViewById(R.id.environment_develop)).getText().toString());
        assertEquals("生产环境", ((RadioButton) activity.findViewById(R.id.environment_online)).getText().toString());
        assertEquals("自定义环境", ((RadioButton) activity.findViewById(R.id.environment_custom)).getText().toString());
        assertEquals("登录", ((Button) activity.findViewById(R.id.loginBtn)).getText().toString());
        assertEquals("本地模式", ((Button) activity.findViewById(R.id.local)).getText().toString());
        // Only setup() has run, so STATE_STARTED shows that the activity's own startup starts the
        // SDK.
        assertEquals(uSDKState.STATE_STARTED, uSDKManager.getSingleInstance().getSDKState());
    }
}

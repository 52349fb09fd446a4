/*
 * Robolectric shadow whose isSdkSandboxActivityIntent always answers false, so every Intent is
 * treated as an ordinary activity start.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host configuration: lets LocalActivityManager start the controller screens' pages under Robolectric on SDK 35. */
@Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}

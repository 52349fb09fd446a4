/*
 * Holds one application-wide Context, set through init, and uses it to send refresh broadcasts and
 * show long toasts from anywhere. Callers reach the shared instance through getSingleInstance.
 * Every other method first checks that init has run; if it has not, the method logs an error and
 * does nothing, so calls made before init are dropped.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * app context helper
 */
public class ContextHelper {

    /**
     * Stays null until init is called; a later init call replaces the stored Context.
     */
    public Context mContext;

    public static ContextHelper getSingleInstance() {
        return SingleFactory.helper;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * 发送刷新执行数据的广播
     */
    public void sendRefreshExeBroadcast() {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        mContext.sendBroadcast(new Intent(Const.INTENT_REFRESH_EXE_DATA));
    }

    /**
     * 发送刷新云连接状态的广播
     */
    public void sendRefreshCloudStateBroadcast() {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        mContext.sendBroadcast(new Intent(Const.INTENT_REFRESH_CLOUD_STATE));
    }

    /**
     * 发送刷新远程设备的广播, 携带设备 mac
     */
    public void sendRefreshRemoteDevices(String mac) {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        Intent intent = new Intent(Const.INTENT_REFRESH_REMOTE_DEVICES);
        // Receivers read the mac from the Const.DATA_INTENT extra; the IR report broadcast below
        // uses the same key.
        intent.putExtra(Const.DATA_INTENT, mac);
        mContext.sendBroadcast(intent);
    }

    /**
     * IR read command callback
     */
    public void sendRefreshGetIRReport(String data) {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        Intent intent = new Intent(Const.INTENT_REFRESH_IR_DATA);
        intent.putExtra(Const.DATA_INTENT, data);
        mContext.sendBroadcast(intent);
    }


    public void makeToast(String formatString, Object... args) {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        // The text comes from String.format, so the format string and args must match, for example
        // makeToast("%d items", 3).
        Toast.makeText(mContext, String.format(formatString, args), Toast.LENGTH_LONG).show();
    }

    /**
     * Holder class: the single helper is created when getSingleInstance first reads this field.
     */
    private static final class SingleFactory {
        public static ContextHelper helper = new ContextHelper();
    }

}

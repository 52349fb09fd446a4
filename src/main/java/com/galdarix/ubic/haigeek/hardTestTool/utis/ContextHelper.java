package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * app context helper
 */
public class ContextHelper {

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
        Intent intent = new Intent("intent_refresh_exe_data");
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送刷新云连接状态的广播
     */
    public void sendRefreshCloudStateBroadcast() {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        Intent intent = new Intent("intent_refresh_cloud_state");
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送刷新远程设备的广播, 携带设备 mac
     */
    public void sendRefreshRemoteDevices(String mac) {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        Intent intent = new Intent("intent_refresh_remote_devices");
        intent.putExtra("data_intent", mac);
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
        Intent intent = new Intent("intent_refresh_ir_data");
        intent.putExtra("data_intent", data);
        mContext.sendBroadcast(intent);
    }


    public void makeToast(String formatString, Object... args) {
        if (mContext == null) {
            Log.e("#", "Please involk init first");
            return;
        }
        Toast.makeText(mContext, String.format(formatString, args), Toast.LENGTH_LONG).show();
    }

    private static final class SingleFactory {
        public static ContextHelper helper = new ContextHelper();
    }

}

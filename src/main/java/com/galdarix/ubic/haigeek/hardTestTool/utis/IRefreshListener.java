/*
 * Callback that receives a uSDKDevice so the UI can refresh.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * 参数输入监听，通知UI刷新
 */
public interface IRefreshListener {
    void refresh(uSDKDevice device);
}

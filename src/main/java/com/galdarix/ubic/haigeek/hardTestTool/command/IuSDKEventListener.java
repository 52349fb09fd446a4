/*
 * Listener with one method per device or sub-device event: online status, status, list changes,
 * bind and unbind, infrared, business messages, alarms, session exceptions and internal errors;
 * each payload is an untyped Object that implementers must cast.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

/**
 * when Sending event message
 */
public interface IuSDKEventListener {

    void onDeviceOnlineStatusChange(Object o);
    void onDeviceStatusChange(Object o);
    void onSubDeviceOnlineStatusChange(Object o);
    void onSubDeviceStatusChange(Object o);

    void onListChange(Object o);
    void onSubDeviceListChange(Object o);

    void onDeviceBind(Object o);
    void onDeviceUnbind(Object o);

    void onDeviceInfrared(Object o);

    void onBusinessMessage(Object o);

    void onDeviceAlarm(Object o);
    void onSubDeviceAlarm(Object o);

    void onSessionException(Object o);

    void onInternalError(Object o);
}

package com.galdarix.ubic.haigeek.hardTestTool.utis;

import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * 告警列表排序
 */
public class TimeComparator implements Comparator
{
    /**
     * Returns 1 when alarm1's timestamp is after alarm2's, -1 when before, and 0 when equal, so
     * the list is sorted oldest first. Timestamps must match yyyy-MM-dd HH:mm:ss.SSS, and a parse
     * failure yields 0. A new formatter is built on every call, so none is shared between calls.
     */
    public int compare(Object o1, Object o2)
    {
        int result = 0;
        uSDKDeviceAlarm alarm1 = (uSDKDeviceAlarm)o1;
        uSDKDeviceAlarm alarm2 = (uSDKDeviceAlarm)o2;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String time1 = alarm1.getTimestamp();
        String time2 = alarm2.getTimestamp();
        try
        {
            long millis1 = dateFormat.parse(time1).getTime();
            long millis2 = dateFormat.parse(time2).getTime();
            if(millis1>millis2){
                result = 1;
            } else if(millis1<millis2){
                result = -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}

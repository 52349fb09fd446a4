package com.galdarix.ubic.haigeek.hardTestTool.utis;

/**
 * Holder for two public string fields, ssid and pwd.
 */
public class TempObj {
    public String ssid, pwd;
}

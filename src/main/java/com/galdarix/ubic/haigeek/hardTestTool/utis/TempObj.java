package com.galdarix.ubic.haigeek.hardTestTool.utis;

/**
 * Holder for two public string fields, sssid and pwd.
 */
public class TempObj {
    public String sssid, pwd;
}

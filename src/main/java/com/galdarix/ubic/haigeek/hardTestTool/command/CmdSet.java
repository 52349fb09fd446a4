/*
 * Serializable bundle of a device's command definitions: device identifiers (type id, mac,
 * sub-device number and type), a list of single commands and group commands keyed by string.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CmdSet implements Serializable {
    private static final long serialVersionUID = 1L;
    public String groupName;
    public String typedId;
    public String mac;
    public String subDeviceNumber;
    public ArrayList<SingleCmd> singleCmds;
    public HashMap<String, GroupCmd> groupCmds;
    public int cmdType;
    public int subDeviceType;
}

/*
 * Pairs a command name with the value to send, both set by the constructor.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class CmdSendModel {
    public String name;
    public String value;

    public CmdSendModel(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

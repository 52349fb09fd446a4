/*
 * Wraps CmdSendModel so the command pages can build a name and value pair with one constructor
 * call, and read both back through plain getters.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.CmdSendModel;

/**
 * Name and value of one command as the command pages collect it, before it becomes a uSDKArgument
 * or a writeAttribute call.
 */
public class CompatArgument extends CmdSendModel {

    public CompatArgument(String name, String value) {
        super(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Serializable named group of SingleCmd entries with a description and an int cmd; the no-arg
 * constructor leaves every field null or zero, and the constructor stores the list it is given
 * rather than copying it.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import java.io.Serializable;
import java.util.List;

public class GroupCmd implements Serializable {
    private static final long serialVersionUID = 1L;
    public String desc;
    public String groupName;
    public int cmd;

    public List<SingleCmd> subCmds;

    public GroupCmd(String desc, String groupName, List<SingleCmd> subCmds) {
        super();
        this.desc = desc;
        this.groupName = groupName;
        this.subCmds = subCmds;
    }

    public GroupCmd() {
    }
}

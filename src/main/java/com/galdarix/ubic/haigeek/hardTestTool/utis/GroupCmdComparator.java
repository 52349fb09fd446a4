/*
 * Orders GroupCmd objects by groupName with String.compareTo, which is case-sensitive.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import com.galdarix.ubic.haigeek.hardTestTool.command.GroupCmd;

import java.util.Comparator;

public class GroupCmdComparator implements Comparator<GroupCmd> {
    @Override
    public int compare(GroupCmd cmd1, GroupCmd cmd2) {

        return cmd1.groupName.compareTo(cmd2.groupName);
    }
}

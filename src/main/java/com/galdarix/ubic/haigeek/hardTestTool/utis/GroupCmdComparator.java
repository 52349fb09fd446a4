package com.galdarix.ubic.haigeek.hardTestTool.utis;

import com.galdarix.ubic.haigeek.hardTestTool.command.GroupCmd;

import java.util.Comparator;

public class GroupCmdComparator implements Comparator<GroupCmd> {
    @Override
    public int compare(GroupCmd groupCmd, GroupCmd t1) {

       // Natural String order, so it is case-sensitive. A null groupName throws.
       int ret =  groupCmd.groupName.compareTo(t1.groupName);
        return ret;
    }
}

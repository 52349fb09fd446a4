/*
 * One operation's name, description and variant names; cmdNameList stays null when there are none.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

import java.util.ArrayList;

public class OperationModel {
    public String name;
    public String description;
    public ArrayList<String> cmdNameList;
}

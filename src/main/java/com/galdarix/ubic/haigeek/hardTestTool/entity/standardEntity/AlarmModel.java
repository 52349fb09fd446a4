/*
 * Holds one alarm entry's name and description from the Alarm array.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class AlarmModel {
    public String description;
    public String name;
}

/*
 * Device type and name read from the BasicInfo object.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class BasicInfoModel {

    public String deviceType;
    public String name;
}

/*
 * An integer value paired with its description, from the InvalidInfo array.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class InvalidInfoModel {
    public String description;
    public int value;
}

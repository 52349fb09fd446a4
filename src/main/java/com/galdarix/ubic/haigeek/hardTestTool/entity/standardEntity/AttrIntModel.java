/*
 * Integer range, step and unit of an int property's variants.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class AttrIntModel {

    public String name;
    public long minValue;
    public long maxValue;
    public long step;
    public String unit;
}

/*
 * Range, step and unit of a double property's variants.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class AttrDoubleModel {
    public String name;
    public double minValue;
    public double maxValue;
    public double step;
    public String unit;
}

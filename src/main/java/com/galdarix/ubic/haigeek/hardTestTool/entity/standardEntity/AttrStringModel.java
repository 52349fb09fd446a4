/*
 * One allowed value and its description for an enum or bool property.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

public class AttrStringModel {
    public String description;
    public String stdValue;
}

/*
 * Serializable description of one device attribute: key, label, range and step as strings, allowed
 * values, and a writeable flag that defaults to true.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import java.io.Serializable;

public class Attribute implements Serializable {
    public int type;
    public String key;
    public String desc;
    public String min;
    public String max;
    public String value;
    public String step;
    public Value[] values;
    public boolean writeable = true;
}

/*
 * Serializable definition of one device command: key, description, range and step as strings, a
 * type with an input subType, enumerated values, and an exclusive attribute pair used by switch
 * rows.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import com.galdarix.ubic.haigeek.hardTestTool.entity.ExclusiveAttribute;

import java.io.Serializable;

public class SingleCmd implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public boolean writable;
    public String key;
    public String desc;
    public String min;
    public String max;
    public int type;
    public int subType; //for input
    public String step;
    public Value[] values;
    public ExclusiveAttribute exclusiveAttr;

    public SingleCmd() {
    }

    public SingleCmd(String key, int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public SingleCmd clone() {
        // Shallow copy from Object.clone, so the values array and exclusiveAttr are shared with
        // the original; null comes back only if cloning were refused, which implementing Cloneable
        // rules out.
        SingleCmd cloned = null;
        try {
            cloned = (SingleCmd) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }
}

/*
 * Serializable pair of Attribute values, one positive and one negative, set and read
 * independently; each stays null until set. Serializing an instance with non-null fields needs
 * Attribute to be serializable as well.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity;

import com.galdarix.ubic.haigeek.hardTestTool.command.Attribute;

import java.io.Serializable;

public class ExclusiveAttribute implements Serializable {
    private Attribute positive;
    private Attribute negative;

    public Attribute getPositive() {
        return positive;
    }

    public void setPositive(Attribute positive) {
        this.positive = positive;
    }

    public Attribute getNegative() {
        return negative;
    }

    public void setNegative(Attribute negative) {
        this.negative = negative;
    }
}

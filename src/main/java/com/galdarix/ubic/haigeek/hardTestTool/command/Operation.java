/*
 * Bean for one group command from a parsed command-set description: key names the group, and
 * values lists the attribute keys it covers.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of "operations" in a command-set description: a group command named key whose members
 * are the attribute keys in values.
 */
public class Operation {
    private String key;
    /**
     * Starts as an empty list, so an operation with no members returns an empty list until
     * setValues replaces it.
     */
    private List<String> values = new ArrayList<String>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}

/*
 * Holds the three lists of a parsed command-set description. Each starts empty and is replaced
 * whole by its setter, never merged.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity;

import com.galdarix.ubic.haigeek.hardTestTool.command.Attribute;
import com.galdarix.ubic.haigeek.hardTestTool.command.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * A command-set description as parsed by JsonParser: attributes, exclusive attribute pairs and
 * operations. A list missing from the JSON stays empty.
 */
public class Device {
    private List<Attribute> attributes = new ArrayList<Attribute>();
    private List<ExclusiveAttribute> exclusiveAttrs = new ArrayList<ExclusiveAttribute>();
    private List<Operation> operations = new ArrayList<Operation>();

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        // Stores the list passed in as is; passing null makes getAttributes return null, not an
        // empty list, and the same holds for the other two setters.
        this.attributes = attributes;
    }

    public List<ExclusiveAttribute> getExclusiveAttrs() {
        return exclusiveAttrs;
    }

    public void setExclusiveAttrs(List<ExclusiveAttribute> exclusiveAttrs) {
        this.exclusiveAttrs = exclusiveAttrs;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public void setOperations(List<Operation> operations) {
        this.operations = operations;
    }
}

package com.galdarix.ubic.haigeek.hardTestTool.json.parser;

import java.lang.reflect.Type;

/**
 * Reversed parsing context of a certain JSON parsing step in the parsing process.
 */
public class ParseContext {
    /** parent context */
    public final ParseContext parent;

    /** Java object constructed for parsed result or to be populated */
    public Object              object;

   
    /** key name/index string */
    public final Object        fieldName;

    /** declared type if in a generics/array/collection */
    public Type                type;

    /**
     * parent is null only for the root context. That root prints as "$".
     */
    public ParseContext(ParseContext parent, Object object, Object fieldName){
        this.parent = parent;
        this.object = object;
        this.fieldName = fieldName;
    }

    /**
     * Builds the path from the root down. Integer field names print as an index and all others as
     * a dotted name. For example, root → "items" → 2 gives "$.items[2]".
     */
    @Override
    public String toString() {
        if (parent == null) {
            return "$";
        }

        if(fieldName instanceof Integer) {
            return parent.toString() + "[" + fieldName + "]";
        }
        else {
            return parent.toString() + "." + fieldName;
        }
    }
}

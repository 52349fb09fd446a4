/*
 * Serialize filter returning a boolean for each object, property name and value.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

public interface PropertyFilter extends SerializeFilter {
    boolean apply(Object object, String name, Object value);
}

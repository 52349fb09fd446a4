/*
 * Serialize filter mapping an object's named property value to another object.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

public interface ValueFilter extends SerializeFilter {
    Object process(Object object, String name, Object value);
}

/*
 * Serialize filter returning a name for an object's named property and value.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

public interface NameFilter extends SerializeFilter {
    String process(Object object, String name, Object value);
}

/*
 * Serialize filter returning a boolean from the serializer, object and property name, without
 * seeing the value.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

/**
 * Custom-defined object property filter.
 */
public interface PropertyPreFilter extends SerializeFilter {
    boolean apply(JSONSerializer serializer, Object object, String name);
}

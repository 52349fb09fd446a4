/*
 * Writer contract given the serializer, the object, its field name and its declared field type,
 * and which may throw IOException.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Custom-defined object writer.
 */
public interface ObjectSerializer {
    void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException;
}

/*
 * Contract that writes an object, given its reflected type, using the supplied JSONSerializer, and
 * may throw IOException.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Custom-defined object writer.
 */
public interface JSONSerializable {
    void write(JSONSerializer serializer, Object object, Type type) throws IOException;
}

package com.galdarix.ubic.haigeek.hardTestTool.json.parser.deserializer;

import com.galdarix.ubic.haigeek.hardTestTool.json.parser.DefaultJSONParser;

import java.lang.reflect.Type;

/**
 * Custom-defined object deserializer.
 */
public interface ObjectDeserializer {
    <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName);
}

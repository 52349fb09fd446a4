/*
 * Parse-process contract that maps an object and a field name to a reflected Type.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.parser.deserializer;

import java.lang.reflect.Type;

/**
 * Field type resolver
 */
public interface FieldTypeResolver extends ParseProcess {
    Type resolve(Object object, String fieldName);
}

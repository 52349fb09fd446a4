/*
 * Parse-process contract receiving a target object plus one key-value pair.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.parser.deserializer;

public interface ExtraProcessor extends ParseProcess {
    void processExtra(Object object, String key, Object value);
}

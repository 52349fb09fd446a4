/*
 * Contract that receives one key with an arbitrary value per call.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.parser;

public interface ExtraProcessable {
    void processExtra(String key, Object value);
}

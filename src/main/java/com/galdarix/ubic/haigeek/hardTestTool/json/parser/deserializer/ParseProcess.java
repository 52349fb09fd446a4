/*
 * Empty marker supertype that the parse-time callback interfaces here extend.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.parser.deserializer;

public interface ParseProcess {
}

package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

/**
 * Super interface of JSONSerializer-property filters.
 */
public interface SerializeFilter {
}

package com.galdarix.ubic.haigeek.hardTestTool.json.serializer;

/**
 * fastjson's JSONSerializer under this package's name.
 */
public class JSONSerializer extends com.alibaba.fastjson.serializer.JSONSerializer {
}

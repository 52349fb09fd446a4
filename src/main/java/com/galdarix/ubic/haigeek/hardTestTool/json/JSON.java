package com.galdarix.ubic.haigeek.hardTestTool.json;

/**
 * fastjson's JSON under this package's name, so callers keep importing it from here; the static
 * parse and toJSONString methods are inherited.
 */
public abstract class JSON extends com.alibaba.fastjson.JSON {
}

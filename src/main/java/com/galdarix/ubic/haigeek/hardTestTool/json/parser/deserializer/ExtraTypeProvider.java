package com.galdarix.ubic.haigeek.hardTestTool.json.parser.deserializer;

import java.lang.reflect.Type;

/**
 * Provider the mapping relationship between Json field and its type.
 */
public interface ExtraTypeProvider extends ParseProcess {
    /**
     * Returns the Type to use for one key of the given object.
     */
    Type getExtraType(Object object, String key);
}

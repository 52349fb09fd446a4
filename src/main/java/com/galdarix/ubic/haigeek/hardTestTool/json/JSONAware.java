package com.galdarix.ubic.haigeek.hardTestTool.json;

/**
 * Beans that support customized output of their JSON text shall implement this interface.
 */
public interface JSONAware {
    /**
     * Returns the bean's complete JSON text as one string.
     */
    String toJSONString();
}

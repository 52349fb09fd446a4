package com.galdarix.ubic.haigeek.hardTestTool.json;

import java.io.IOException;

/**
 * Beans that support customized output of JSON text to a writer shall implement this interface.
 */
public interface JSONStreamAware {
    /**
     * Appends JSON text to any Appendable. An IOException from the target passes to the caller.
     */
    void writeJSONString(Appendable out) throws IOException;
}

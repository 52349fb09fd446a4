/*
 * Checked exception carrying only a message string.
 */
package com.galdarix.ubic.haigeek.hardTestTool.exception;

public class UIFileNotException extends Exception {

    public UIFileNotException(String message) {
        super(message);
    }

}

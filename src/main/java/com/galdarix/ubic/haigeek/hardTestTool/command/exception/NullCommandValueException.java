/*
 * Thrown when no command value was entered, as CommandInputItemView does when its text is empty.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.exception;

public class NullCommandValueException extends IllegalArgumentException {
    public NullCommandValueException() {
    }

    public NullCommandValueException(String detailMessage) {
        super(detailMessage);
    }
}

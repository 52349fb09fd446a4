/*
 * Thrown when a command value is rejected; as an IllegalArgumentException it needs no throws
 * clause.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.exception;

public class InvalidCommandValueException extends IllegalArgumentException {
    public InvalidCommandValueException() {
    }

    public InvalidCommandValueException(String detailMessage) {
        super(detailMessage);
    }
}

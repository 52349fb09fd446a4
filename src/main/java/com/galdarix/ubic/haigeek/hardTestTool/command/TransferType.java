package com.galdarix.ubic.haigeek.hardTestTool.command;

/**
 * Chooses which way Utils.parseInputCommandValue converts an input value.
 */
public enum TransferType {
    TO_SEND_VAL,//Used to send command
    TO_PRINT_VAL//Used to print -translate every character content
}

/*
 * One enumerated option of an attribute: the key that is sent, plus a description.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command;

import java.io.Serializable;

public class Value implements Serializable {
    public String key;
    public String desc;
}
